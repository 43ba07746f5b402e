package com.pelnovia.apps.md.view.gui;

/**
 * Every field is public and non-final, so any code holding an instance can overwrite a value. Each
 * new instance starts with the English defaults below, and a change to one instance does not reach
 * any other.
 */
public class MDStrings {
    /**
     * The text has no trailing space, unlike the pieces in r_auto_commit_1 or
     * pnts_vs_rate_advice0. Anything joining it to a count and to p_b_destroy_msg2 has to add the
     * spacing itself.
     */
    public String p_b_destroy_msg1      = "Keep no more than";
    public String p_b_destroy_msg2      = "backup file(s)";
    public String p_b_destroy_u         = "Infinity";
    public String p_bkup_daily          = "Save backup daily";
    public String p_bkup_es             = "Save a backup every time you save";
    /**
     * This holds the same text as p_bkup_es but is a separate field, so either can be reworded
     * without affecting the other.
     */
    public String p_bkup_esp            = "Save a backup every time you save";
    public String p_bkup_first_open     = "Create new backup only once per day";
    public String p_bkup_no             = "Do not perform backups";
    public String p_bkup_s_l            = "Separate backup folder";
    public String  p_total = "Period Total";
    /**
     * The trailing space after the colon is part of the value. Text appended directly reads "Page:
     * 3" rather than "Page:3".
     */
    public String page = "Page: ";
     public String  parent_acct      = "Parent Account";
    public String  parent_cat       = "Parent Category";
     public String parse_error = "Invalid entry";
    public String password = "Password";
    public String password_confirm = "Confirm";
    public String password_pin = "Password/PIN";
    public String  payee = "Payee";
    public String  payee_id = "Payee ID";
    public String  payees = "Payees";
    public String  payment_plan = "Payment Plan";
     public String pending_txns_msg = "You have unconfirmed downloaded transactions";
    public String  period = "Period";
     public String periodically_autosave = "Periodically Autosave";
    public String  phone = "Phone";
     public String phone_number = "Phone Number";
    public String  please_confirm = "Please Confirm";
    public String  please_wait = "Please wait...";
     public String pls_enter_passwd = "Please enter a password to encrypt this file";
    public String  pmt_amount = "Amount of P & I Payments";
    public String  pmt_balance = "Balance";
    public String  pmt_calc = "Payment Calculator";
    public String  pmt_interest = "Interest";
    public String  pmt_num = "Payment#";
     public String pmt_or_dep_q = "Is this a payment or a deposit?";
    public String  pmt_principal = "Principal";
    public String  pmt_total = "Total Paid";
    public String  pmt_total_int = "Total Interest Paid";
     public String pmt_win = "Online Payment";
    public String  pmt_xtra_princ = "Extra Principal";
    public String  pmts_per_year = "Payments per Year";
     public String png_files = "PNG Files";
    public String  pnts_vs_rate = "Points vs. Rates";
 /**
  * The five pnts_vs_rate_advice pieces form one sentence only when read in order 0 to 4 with a
  * value between each pair. The leading and trailing spaces are what separate those values. For
  * example, 0 + "7" + 1 + "6" + 2 + "the points" + 3 + "the rate" + 4 gives "...more than 7 years
  * and 6 months, then you will be better off with the points, otherwise your best choice is the
  * rate." Trimming any of the spaces runs words together.
  */
 public  String pnts_vs_rate_advice0 = "If you plan on keeping this loan for more than ";
    public String  pnts_vs_rate_advice1 = " years and ";
    public String  pnts_vs_rate_advice2 = " months, then you will be better off with ";
    public String  pnts_vs_rate_advice3 = ", otherwise your best choice is ";
    /**
     * This piece is only the full stop that ends the sentence built from advice0 to advice3.
     */
    public String  pnts_vs_rate_advice4 = ".";
     public String portion_text = "Portion";
    public String potential_duplicate_txns = "Merge Choices";
    public String potential_duplicate_txns_description = "Merges the downloaded transaction with the duplicate in the register.";
    public String  pref_acct_bg_col = "Account Bar Background";
    public String  pref_acct_fg_col = "Account Bar Foreground";
    public String  pref_autocommit_reminders = "Auto-commit Reminders (applies to current file on this computer)";
    public String  pref_backup = "Backups";
    public String  pref_cal_overdue_rmdr_col = "Overdue Reminder Color in Calendar";
    public String  pref_cal_past_rmdr_col = "Past Reminder Color in Calendar";
    public String  pref_cal_rmdr_col = "Reminder Color in Calendar";
    public String  pref_checkPrint = "Check Printing";
    public String  pref_col_chooser = "Color Chooser";
    public String  pref_colors = "Colors";
    public String  pref_general = "General";

    public String pref_appearance = "Appearance";
    public String pref_header = "Preferences";

    public String  pref_homepage = "Summary Page";
    public String  pref_hp_altbg_col = "Alternating Background";
    public String  pref_hp_bg_col = "Homepage Background";
    public String  pref_network = "Network";
    public String  pref_print = "Printing";
    public String  pref_txn_edit_bg_col = "Transaction Edit Background";
    public String  pref_txn_list1_bg_col = "Transaction List Background 1";
    public String  pref_txn_list2_bg_col = "Transaction List Background 2";
    public String  pref_txn_list2_fut_col = "Future Transaction Background 2";
    public String  pref_txn_list_fut_col = "Future Transaction Background";
    public String  preferences___ = "Preferences...";
    public String preview_text = "Preview";
    public String  previous = "Previous";
     public String primary_currency_type = "Primary Currency Type";
    public String  principal_rem = "Principal Remaining";
    public String  print_all_checks = "Print";
    public String print_api = "Printing Method";
     public String print_cal = "Print Calendar";
    public String  print_checks = "Print Checks";
    public String  print_checks___ = "Print Checks...";
    public String print_font_desc = "Please select a font and size from the list below.  This font will be used when printing reports, checks, or lists of transactions.";
    public String  print_graph_title = "Print Pelnovia Graph";
    public String  print_page_setup = "Page Setup...";
    public String  print_test_check = "Print Test Page";
     public String print_transactions = "Print Transactions";
    public String  printadj_accountX = "Stub: Account X";
    public String  printadj_accountY = "Stub: Account Y";
    public String  printadj_address_X = "Check Address X";
    public String  printadj_address_Y = "Check Address Y";
    public String  printadj_amount1numX = "Stub: Amount 1 X";
    public String  printadj_amount1numY = "Stub: Amount 1 Y";
    public String  printadj_amount2numX = "Stub: Amount 2 X";
    public String  printadj_amount2numY = "Stub: Amount 2 Y";
    public String  printadj_amtnumlocX = "Amount Num X";
    public String  printadj_amtnumlocY = "Amount Num Y";
    public String  printadj_amttextlocX = "Amount Text X";
    public String  printadj_amttextlocY = "Amount Text Y";
    public String  printadj_botmarg = "Bottom Margin";
    public String  printadj_categoryX = "Stub: Category X";
    public String  printadj_categoryY = "Stub: Category Y";
    public String  printadj_datelocX = "Date X";
    public String  printadj_datelocY = "Date Y";
    public String  printadj_leftmarg = "Left Margin";
    public String  printadj_memoX = "Stub: Memo X";
    public String  printadj_memoY = "Stub: Memo Y";
    public String  printadj_memolocX = "Memo X";
    public String  printadj_memolocY = "Memo Y";
     public String printadj_num_checks = "Checks per Page";
    public String  printadj_payeelocX = "Payee X";
    public String  printadj_payeelocY = "Payee Y";
    public String  printadj_rightmarg = "Right Margin";
     public String printadj_showaddress = "Show Address";
    public String  printadj_showbothvouchers = "Print Both Vouchers";
     public String printadj_showmemo = "Show Memo Field";
    public String  printadj_stub_acct_x = "Stub Account X";
    public String  printadj_stub_acct_y = "Stub Account Y";
    public String  printadj_stub_amt_x = "Stub Amount X";
    public String  printadj_stub_amt_y = "Stub Amount Y";
    public String  printadj_stub_cat_x = "Stub Category X";
    public String  printadj_stub_cat_y = "Stub Category Y";
    public String  printadj_stub_date_x = "Stub Date X";
    public String  printadj_stub_date_y = "Stub Date Y";
    public String  printadj_stub_memo_x = "Stub Memo X";
    public String  printadj_stub_memo_y = "Stub Memo Y";
    public String  printadj_stub_payee_x = "Stub Payee X";
    public String  printadj_stub_payee_y = "Stub Payee Y";
    public String  printadj_stub_size = "Stub Size";
    public String  printadj_topmarg = "Top Margin";
    public String  printadj_v_datelocX = "Stub: Date X";
    public String  printadj_v_datelocY = "Stub: Date Y";
    public String  printadj_v_p_a_X = "Voucher Address X";
    public String  printadj_v_p_a_Y = "Voucher Address Y";
    public String  printadj_v_payeelocX = "Stub: Payee X";
    public String  printadj_v_payeelocY = "Stub: Payee Y";
     /**
      * The \n is a real line break, so the message shows on two lines. Together with error2 the
      * text reads "Error:  The check number must be" then a new line with "between 101 and 150"
      * when the bounds 101 and 150 go between the pieces.
      */
     public String printchk_first_err_error1 = "Error:  The check number must be\nbetween ";
    /**
     * The leading and trailing spaces separate the two bounds. They must survive any rewording.
     */
    public String  printchk_first_err_error2 = " and ";
    public String  printchk_first_err_error3 = "";
     public String printchk_first_err_num = "First Incorrectly Printed Check";
    /**
     * The trailing space here and the spaces around text2 frame two check numbers. With 101 and
     * 105 the result is "If checks 101 through 105 printed correctly, click OK to continue. ..."
     */
    public String  printchk_first_err_text1 = "If checks ";
    public String  printchk_first_err_text2 = " through ";
    /**
     * The leading space separates the second check number from "printed".
     */
    public String  printchk_first_err_text3 = " printed correctly, click OK to continue.  Otherwise, type the number of the first check which printed incorrectly and then click OK.";
     public String printchk_print_hdr = "Pelnovia Checks";
     public String printchk_select_checks = "Select checks to print";
     public String printchk_verify = "Verify Printed Checks";
    public String printreg_print_hdr = "Pelnovia Check Register";
    public String  processed = "Processed";
     public String product_info = "Would you be interested in receiving occasional information relating to this product.";
    public String  proxy_host = "Host";
    public String  proxy_port = "Port";
     public String put = "Put";
    public String python_snippet = "Python Snippet";
    public String qem_import_title = "Converting Quicken\u00ae Essentials for Mac to Pelnovia\u00ae";
     public String qem_reading_from = "Reading from:";
    public String qif = "Quicken(TM) Interchange Format (QIF)";
    public String qif_datefmt = "Date Format";
    public String qif_datefmt_auto = "Automatic";
     public String qif_err_nofilename = "You have not chosen an output file";
     public String qif_export_error = "Error exporting to file";

    public String qif_file_source = "File Source";
    public String qif_import_error = "Error reading file";
     public String quarter_to_date = "Quarter to date";
     public String question = "Question";
    public String quit = "Quit";
     public String r_add_basic = "New General Reminder";
    public String r_add_txn = "New Transaction Reminder";
    public String r_annually = "Annually";
     /**
      * The trailing space here and the leading space in r_auto_commit_2 surround a day count. With
      * 3 days the result is "Auto-commit 3 days before scheduled".
      */
     public String r_auto_commit_1 = "Auto-commit ";
     public String r_auto_commit_2 = " days before scheduled";
     public String r_b_ack = "Acknowledge";
    public String r_b_defer = "Defer Reminder";
    public String r_b_description1 = "Backup File";
    public String r_b_description2 = "Autosave File";
     public String r_b_msg1 = "The file";
     public String r_b_msg2 = "is corrupt or missing.  It can be restored from a backup.  Please select one from the following.";
    public String r_b_title = "Restore Backup";
    public String r_daily = "Daily";
    public String r_desc = "Description";
     /**
      * Neither r_e_1 nor r_e_2 carries surrounding spaces. Any layout that places a number between
      * them must supply its own gap.
      */
     public String r_e_1 = "Repeat every";
     public String r_e_2 = "days";
     public String r_e_y = "Repeat every year";
    public String r_edit = "Edit Reminder";
    public String r_f = "Starting on";
     public String r_gen_editwin = "Edit General Reminder";
    public String r_l = "Last day: stop repeating on";
     public String r_m = "Repeat on the";
     /**
      * The r_m_ ordinals are irregular in English. Days 1, 21 and 31 take "st", days 2 and 22 take
      * "nd", and days 3 and 23 take "rd". Days 11, 12 and 13 take "th" even though they end in 1,
      * 2 and 3. Replacing these with a number plus a fixed suffix would break those cases.
      */
     public String r_m_1 = "1st";
     public String r_m_10 = "10th";
     public String r_m_11 = "11th";
     public String r_m_12 = "12th";
     public String r_m_13 = "13th";
     public String r_m_14 = "14th";
     public String r_m_15 = "15th";
     public String r_m_16 = "16th";
     public String r_m_17 = "17th";
     public String r_m_18 = "18th";
     public String r_m_19 = "19th";
     public String r_m_2 = "2nd";
     public String r_m_20 = "20th";
     public String r_m_21 = "21st";
     public String r_m_22 = "22nd";
     public String r_m_23 = "23rd";
     public String r_m_24 = "24th";
     public String r_m_25 = "25th";
     public String r_m_26 = "26th";
     public String r_m_27 = "27th";
     public String r_m_28 = "28th";
     public String r_m_29 = "29th";
     public String r_m_3 = "3rd";
     public String r_m_30 = "30th";
     public String r_m_31 = "31st";
     public String r_m_4 = "4th";
     public String r_m_5 = "5th";
     public String r_m_6 = "6th";
     public String r_m_7 = "7th";
     public String r_m_8 = "8th";
     public String r_m_9 = "9th";
     public String r_m_every = "Every";
     public String r_m_every_fourth = "Every Fourth";
     public String r_m_every_other = "Every Other";
     public String r_m_every_sixth = "Every Sixth";
     public String r_m_every_third = "Every Third";
     public String r_m_last = "Last";
     public String r_memo = "Memo";
     public String r_monthly = "Monthly";
     /**
      * The text is the same as r_add_basic, and r_new_t matches r_add_txn. They are kept as
      * separate fields so each can change on its own.
      */
     public String r_new_b = "New General Reminder";
     public String r_new_t = "New Transaction Reminder";
     public String r_no_overdue = "**No Overdue Reminders**";
     public String r_no_upcoming = "**No Upcoming Reminders**";
     public String r_not_win = "Reminder Notification";
     public String r_remove = "Delete Reminder";
    public String r_rpt_yearly = "Repeat Annually";
     public String r_t_ack = "Record Transaction";
     public String r_t_defer = "Defer Reminder";
    public String r_t_ign = "Skip Transaction";
     public String r_txn_editwin = "Edit Transaction Reminder";
    public String r_txn_err1 = "Error:  Account is not set - \nthis should not have been possible.  \nPlease report this error to support@vendor.example";
    public String r_txn_err2 = "Error:  One of the split transactions has not been assigned an account.  This may be a result of deleting an account that has been assigned to this scheduled transaction.";
    public String r_txn_err3 = "Error:  The secondary account for this transaction has not been set.  This may be a result of deleting an account that has been assigned to this scheduled transaction.";
    public String r_txn_primacct = "Account";
    public String r_txn_secacct = "Category";
     public String r_w = "Repeat on";
     public String r_w_every = "every...";
     public String r_w_fifth = "every fifth...";
     public String r_w_first = "every first...";
     public String r_w_fourth = "every fourth...";
     public String r_w_last = "every last...";
     public String r_w_second = "every second...";
     public String r_w_third = "every third...";
     public String r_weekly = "Weekly";
     public String rating_no = "No Thanks";
    public String rating_no_never = "Never ask me again";
    public String rating_no_not_now = "Not now, please";
    public String rating_no_not_this_version = "Not for this version";
    public String rating_yes = "Rate Now";
    public String rec_as_of_desc = "Selecting the 'as of' option will automatically mark all downloaded transactions posted on or before the given date as 'reconciling'.  This often results in an easier reconciliation process, however you should also double-check your transactions as they are downloaded.";
    public String rec_begin_balance = "Beginning Statement Balance";
     public String rec_cancel = "Finish Later";
     public String rec_credits = "Deposits";
     public String rec_curr_bal = "Current Balance";
     public String rec_debits = "Payments";
     public String rec_delete_txn = "Delete";
 public  String rec_delete_txn_q = "Delete the current transaction?";
    public String rec_diff = "Difference";
     public String rec_done = "Done";
     public String rec_edit_txn = "Edit";
     public String rec_end_bal = "Ending Balance";
    public String rec_end_balance = "End Statement Balance";
     public String rec_new_txn = "New";
     public String rec_start_bal = "Beginning Balance";
    public String rec_target_bal = "Target Balance";
     public String rec_txn_functions = "Transaction Functions";
     public String received_sync_data = "Received synced data";
     public String receiving_sync_data = "Receiving synced data";
     public String reconcile = "Reconcile";
     public String reconcile_header = "Reconcile Account";
    /**
     * The text is the same as reconcile_header but kept as a separate field.
     */
    public String  reconcile_win_title = "Reconcile Account";

    public String reconciling = "Reconciling";
    /**
     * {date} is a literal token inside the value. Whatever fills it in needs the braces and the
     * name kept exactly, including in translations.
     */
    public String record_next_occurrence = "Record Next Occurrence ({date})";
    public String  record_txn = "Record";
    public String  redLabel                                                = "R";
    public String redo_add_item                                            = "Redo New Item";
    /**
     * Each redo action has a singular field without a count and a plural field carrying {num}.
     * With a count of 3 the plural reads "Redo New 3 Items". The token name must stay {num} in
     * every plural field.
     */
    public String redo_add_items                                           = "Redo New {num} Items";
    public String redo_add_txn                                             = "Redo New Transaction";
    public String redo_add_txns                                            = "Redo New {num} Transactions";
    public String redo_del_item                                            = "Redo Delete Item";
    public String redo_del_items                                           = "Redo Delete {num} items";
    public String redo_del_txn                                             = "Redo Delete Transaction";
    public String redo_del_txns                                            = "Redo Delete {num} Transactions";
    public String redo_mod_item                                            = "Redo Modify Item";
    public String redo_mod_items                                           = "Redo Modify {num} Items";
    public String redo_mod_txn                                             = "Redo Modify Transaction";
    public String redo_mod_txns                                            = "Redo Modify {num} Transactions";
    public String  refresh                                                 = "Refresh";
    public String reg_later                                                = "Sign Up Later";
    public String reg_message                                              = "Please let us know who you are!  Registering a licensed version of Pelnovia entitles you to future updated versions and technical support.";
    public String reg_message2                                             = "Please let us know who you are!  Enter your name and email address below to receive infrequent messages regarding Pelnovia updates and related issues. ";
    public String reg_never                                                = "No Thanks";
    public String  reg_no_response = "Pelnovia was unable to contact the registration server.  Please try again later.";
     public String reg_notice = "Registration Notice";
     public String reg_notice2 = "Signup for Pelnovia News";
    public String reg_now = "Sign Up Now";
    public String reg_window = "Registration Window";
    public String reinvest = "Reinvest";
    public String reinvested = "Reinvested";
    public String remember_this_choice = "Remember this Choice";
     public String reminders___ = "Reminders...";
    public String remove = "Remove";
    public String remove___ = "Remove";
    public String remove_archived_txns                                     = "Remove archived transactions from current file";
    public String remove_from_sidebar                                      = "Remove From Sidebar";
    public String add_to_sidebar = "Add to Sidebar";
    public String remove_sidebar_dlg_title                                 = "Remove Items";
    public String rename___ = "Rename...";
    public String repair = "Repair data";
    public String repeat = "Repeat";
    public String repeat_manually = "Specify...";
    public String repeat_none = "None";
    public String repeat_until_end_of_year = "Repeat until end of year";
    public String repeat_until_eoy = "Until end of year";
    public String report = "Report";
    public String report___ = "Report...";
     public String report_account = "Account";
     public String report_asofdate = "As of";
     public String report_balances = "Account Balances";

    public String report_begindate = "Start Date";
    public String report_blank_category = "Blank Category";
    public String report_blank_checknum = "Blank Check#";
    public String report_blank_fee_category = "Blank Fee Category";
    public String report_blank_payee = "Blank Payee";
    public String report_blank_security = "Blank Security";
    public String report_budget = "Budget";
    public String report_budget_show_zeroes = "Include items with zero actual and budgeted amounts";
    public String report_capital_gains = "Capital Gains";
     public String report_cash_flow = "Cash Flow";
     public String report_cat_transfers = "Category Transfers";
     public String report_cost_basis = "Cost Basis";
     public String report_detailed_cash_flow = "Cash Flow, Detailed";
     public String report_detailed_income_expenses = "Income and Expenses, Detailed";
     public String report_detailed_transfers = "Transfers, Detailed";
     public String report_done = "Done";
    public String report_enddate = "End Date";
    public String  report_expenses = "Expenses";

    public String report_generated = "Report Generated";
    public String report_ie_total = "TOTAL INCOME - EXPENSES";
    public String  report_include_allcats = "Include categories not defined in budget";
     public String report_include_categories = "Include income and expense categories";
    public String  report_income = "Income";

     public String report_income_expenses = "Income and Expenses";

    /**
     * report_income holds the same text. The two fields are independent, so changing one leaves
     * the other as it is.
     */
    public String  report_incomes = "Income";


    public String  report_invest_perf = "Investment Performance";
    public String  report_invest_portfolio = "Portfolio";
     public String report_invest_txn = "Investment Transactions";
    public String report_landscape = "Print in Landscape";

     public String report_memorize = "Memorize";

    public String  report_memorize_title = "Memorize Report";

     public String report_missingchecks = "Missing Checks";

    public String report_name = "Store this report as...";

     public String report_noncat_transfers = "Non-Category Transfers";

    /**
     * No space precedes the hyphen, so the suffix attaches directly to the preceding text. "Food"
     * becomes "Food-Other".
     */
    public String  report_other_suffix = "-Other";

     /**
      * Both {pagenum} and {numpages} are literal tokens that must keep their exact names. With
      * values 2 and 5 the footer reads "Page 2 of 5".
      */
     public String report_page_footer = "Page {pagenum} of {numpages}";

    public String  report_print = "Print";

    public String  report_reconciliation = "Reconciliation";

    public String  report_save = "Save";

    public String  report_search = "Search Report";

    public String  report_show_all_acct_types = "Show all account types";

    public String  report_show_all_accts = "Show all accounts";

    public String  report_subtotal_cats = "Subtotal categories in report";

    public String  report_subtotal_for = "Subtotal for";

    public String  report_subtotalby_account = "Subtotal by Account";

    public String  report_subtotalby_action = "Subtotal by Action";

    public String  report_subtotalby_category = "Subtotal by Category";

    public String  report_subtotalby_chknum = "Subtotal by Check#";

    public String  report_subtotalby_day = "Subtotal by Day";

    public String  report_subtotalby_fee_category = "Subtotal by Fee Category";

    public String  report_subtotalby_month = "Subtotal by Month";

    public String  report_subtotalby_none = "Don't Subtotal";

    public String  report_subtotalby_payee = "Subtotal by Payee";

    public String  report_subtotalby_quarter = "Subtotal by Quarter";

     public String report_subtotalby_fquarter = "Subtotal by Fiscal Quarter";

    public String  report_subtotalby_security = "Subtotal by Security";

    public String  report_subtotalby_week = "Subtotal by Week";

    public String  report_subtotalby_year = "Subtotal by Year";

     public String report_subtotalby_fyear = "Subtotal by Fiscal Year";

     public String report_subtotallabel = "Subtotal";

    public String  report_total = "Total";

    /**
     * Unlike report_other_suffix, this one begins with a space. "Food" becomes "Food - TOTAL".
     */
    public String  report_total_suffix = " - TOTAL";

    public String  report_transactions = "Transactions";

    public String  report_transfers = "Transfers";

     public String report_txn_search = "Transaction Filter";

    public String  report_txn_tag = "Tag Summary";

    public String  report_type = "Report Type";

    public String  report_update = "Update Report";

    public String  report_vat = "VAT/GST";

    public String report_win_title = "Report on Account";

    public String report_xfer_total = "TOTAL TRANSFERS IN - TRANSFERS OUT";

    public String reports = "Reports";

    public String req_field = "* Required Fields";

    public String reset = "Reset";

    public String resource_error = "Error viewing URL";

    public String restore_button = "Restore from Backup";

    /**
     * {acct_set_name} appears twice, and both occurrences must keep the same token name. The \"
     * escapes produce literal double quotes around Restore in the displayed text.
     */
    public String restore_message = "The account set '{acct_set_name}' is corrupt or missing.  The backups for account set '{acct_set_name}' are listed below.  Selecting a backup from the list and clicking the \"Restore\" button will restore the state of your accounts as of the specified date and time.";

    public String restore_settings_on_startup = "Restore Settings at Startup";

    public String right_panels ="Right Panels";

    /**
     * The missing-checks pieces have no leading or trailing spaces. With a range of 101 to 105,
     * the joining code must insert the gaps to get "Missing checks 101 through 105".
     */
    public String rpt_mischcks_0                                               = "Missing checks";
    public String rpt_mischcks_1                                               = "through";

    public String rpt_mischcks_2                                               = "";




}
