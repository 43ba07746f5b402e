package com.pelnovia.apps.md.view.gui;

/**
 * Holds public String fields with user-facing labels and messages.
 */
public class MDStrings
{
  /**
   * Every field is public and not final, so each instance starts with these English defaults and
   * any value can be reassigned after construction. Code that reads a field gets whatever value is
   * current at that moment.
   */
  public String run_python_title = "Python Interpreter";
  public String run_script = "Run";
  public String run_snippet = "Run Snippet";
  public String sale_txn_not_specified = "Sale transaction not specified";	// A sale without a transaction
  public String sale_txn_posn_not_found = "Sale transaction's position not found";
  public String satLabel = "S";
  public String sat_s = "Sat";
  public String save = "Save";
  public String save_as___ = "Save As...";
  public String save_backup = "Export Backup...";
  public String save_changes = "Save Changes?";
  public String save_changes_question = "Would you like to save your changes to this file?";
  public String save_done = "Save completed successfully";
  public String save_eq = "Save On Every Quit";
  /**
   * Ends in a colon and a space so that detail text appended to it reads as "Unable to save graph:
   * <detail>". Keep the trailing space when rewording.
   */
  public String save_graph_err = "Unable to save graph: ";
  public String save_txn_changes_q = "Save changes to transaction?";
  public String save_txn_title = "Save Transaction?";
  public String saving_file = "Saving file";
  /**
   * The double-braced token is literal text inside the message. Code that fills it in has to
   * search for this exact spelling, so keep the token and its braces unchanged when rewording or
   * translating.
   */
  public String scanning_data = "Scanning data from {{data_src}}";
  public String scenario_a = "Scenario A";
  public String scenario_b = "Scenario B";
  public String sch_f_d = "First date";
  public String sch_l_d = "Last date";
  public String scheduled_items = "Reminders";
  public String screen_bottom = "Bottom";
  public String screen_left = "Left";
  public String screen_right = "Right";
  public String screen_top = "Top";
  public String script_tool = "Script";
  public String search_this_acct = "Search this account";
  public String sec = "Security";
  public String sec_account = "Account";
  public String sec_already_created = "This security has already been created.";
  public String sec_amount = "Amount";
  public String sec_bankregister_view = "Bank Register";
  public String sec_bond = "Bond";
  public String sec_broker = "Broker";
  public String sec_buy = "Buy";
  public String sec_buy_txn = "Buy Shares";
  public String sec_buywhenshort_msg = "Error:  You cannot buy shares when you have a short position.  This transaction will be converted to a Cover Buy.";
  public String sec_cd = "CD";
  public String sec_comments = "Comments";
  public String sec_commission = "Fees";
  public String sec_cost_basis = "Cost Basis";
  public String sec_cover_txn = "Buy to Cover";
  public String sec_current_price = "Current Price";
  public String sec_dayhigh = "High";
  public String sec_daylow = "Low";
  public String sec_del = "Delete";
  public String sec_del_security = "Remove Security";
  public String sec_divdnd_txn = "Interest/Dividends";
  public String sec_divreinvest_txn = "Dividend Reinvestment";
  public String sec_edit_security = "Edit Security";
  public String sec_exchange = "Exchange";
  public String sec_gain_loss_pcnt = "% Change";
  public String sec_hist = "History";
  public String sec_last_trade = "Last Trade";
  public String sec_misc_inc_exp = "Misc. Income/Expense";
  public String sec_miscexp_txn = "Misc. Expense";
  public String sec_miscinc_txn = "Misc. Income";
  public String sec_mutual = "Mutual";
  public String sec_name = "Security Name";
  public String sec_new_price = "New Price";
  public String sec_new_security = "Add Security";
  public String sec_news = "News";
  public String sec_nothing_to_split = "There are no shares to split in your account!";
  public String sec_num_shares = "Shares";
  public String sec_option = "Stock Option";
  public String sec_other = "Other";
  /**
   * Like the other short/cover messages, this text tells the user the transaction will be adjusted
   * or converted. The wording has to stay in line with what the transaction code actually does.
   */
  public String sec_overcover_msg = "Error:  You cannot enter a Covered Buy for more shares than were shorted.  The number of shares in this transaction will be adjusted accordingly.  Use a separate Buy transaction to purchase more shares.";
  public String sec_oversell_msg = "Error:  You cannot sell more shares than you own.  The number of shares in this transaction will be adjusted accordingly.  To sell more shares use a Short Sell transaction.";
  public String sec_perf = "Performance";
  public String sec_phone = "Phone Number";
  public String sec_portfolio_for = "Portfolio Summary";
  public String sec_portfolio_view = "Portfolio View";
  public String sec_positivecover_msg = "Error:  You cannot cover a buy when you have not shorted this security.  This transaction will be converted to a standard buy.";
  public String sec_positiveshort_msg = "Error:  You cannot sell a stock short when you own shares of that stock.  This transaction will be converted to a standard Sell.";
  public String sec_price = "Price";
  public String sec_price_share = "Price";
  public String sec_register_view = "Register";
  public String sec_secdetail_view = "Securities Detail";
  public String sec_sell = "Sell";
  public String sec_sell_txn = "Sell Shares";
  public String sec_shares = "Shares";
  public String sec_shares_in = "Shares In";
  public String sec_short_txn = "Sell Short";
  public String sec_split = "Stock Split";
  /**
   * The spaces on both sides let it join two numbers directly, for example "2" + " for " + "1"
   * gives "2 for 1".
   */
  public String sec_split_for = " for ";
  public String sec_split_in = "Stock Split (In)";
  public String sec_split_new_price = "New Price";
  public String sec_split_new_shares = "New Shares";
  public String sec_split_old_shares = "Old Shares";
  public String sec_split_out = "Stock Split (Out)";
  public String sec_stk_divdnd_txn = "Stock Dividend";
  public String sec_stock = "Stock";
  public String sec_subtype = "Subtype";
  public String sec_tickersym = "Ticker Symbol";
  public String sec_transfer_txn = "Transfer";
  public String sec_txn_type = "Transaction Type";
  public String sec_type = "Type";
  public String sec_unknown_txn = "Unknown Transaction Type";
  public String sec_value = "Current Value";
  public String sec_vol = "Volume";
  public String sec_xfr_acct = "Transfer";
  public String sec_xfr_rate = "Rate";
  public String sec_xfrbuy_txn = "Transfer & Buy Shares";
  public String sec_xfrdivdnd_txn = "Interest/Dividends Transfer";
  public String sec_xfrin_txn = "Transfer In";
  public String sec_xfrout_txn = "Transfer Out";
  public String sec_xfrsell_txn = "Transfer & Sell Shares";
  public String secondary_currency_type = "Secondary Currency Type";
  public String securities = "Securities";
  public String security_id = "Security ID";
  public String security_price = "Security Price";
  public String security_price_history = "Security Price History";
  public String seek_to_recorded_txns = "Register Follows Recorded Transactions";
  public String sel_accts = "Selected Accounts";
  public String sel_categories = "Selected Categories";
  public String selby_acct = "Individual Accounts";
  public String selby_acct_both = "By Individual";
  public String selby_acct_cat = "Individual Categories";
  public String selby_type = "Account Types";
  public String selby_type_both = "By Type";
  public String selby_type_cat = "Category Types";
  public String select = "Select";
  public String select_acct_title = "Select an Account";
  public String select_acct_type = "Please select the type of account";
  public String select_acct_wnum = "Please select the account having the following account number.";
  public String select_backup_file = "Select Archive File";
  public String select_browser_executable = "Select Web Browser";
  public String select_checks = "Select Checks";
  public String select_currency_type = "Select the type of currency you work with";
  public String select_or_add_security = "Please select or add a new security";
  public String select_payee = "Select payee";
  public String select_qem_file = "Browse for QEM File";
  public String selected_checks = "Selected Checks...";
  public String selection_details_view = "Show Selection Details";
  public String selection_details_view_inwindow = "In main window";
  public String selection_details_view_separate = "In separate popup";
  public String selector_add = "Add >";
  public String selector_addall = "Add All >>";
  public String selector_addexcept = "Add Except >>";
  public String selector_advanced = "Advanced";
  public String selector_basic = "Basic";
  public String selector_remove = "< Remove";
  public String selector_removeall = "<< Remove All";
  public String selector_removeexcept = "<< Remove Except";
  public String selector_title = "Select Items";
  public String sell_invalid = "Invalid Sale";
  public String sell_long_term = "Long Term";
  public String sell_short = "Short Sale";
  public String sell_short_term = "Short Term";
  public String sell_zero_shares_assume_no_gain = "Sell zero shares, assume no gain";
  public String send_online_pmt = "Send Online Payment...";
  public String send_payment = "Send Payment";
  public String send_pmt_menu = "Send Payment To";
  public String send_pmt_to = "Send Payment To";
  public String seprt_tax_date = "Separate Tax Date for Transactions";
  public String september = "September";
  public String set_base_currency = "Set Base Currency";
  public String set_cleared = "Mark As Cleared";
  public String set_reconciling = "Mark As Reconciling";
  public String set_uncleared = "Mark As Uncleared";
  public String settings = "Settings";
  public String settingsTitle_text = "Budget Bars Settings";
  public String shared_file_warning_title = "Shared File Warning";
  public String shares_allocated = "Shares Allocated";
  public String shares_available = "Shares Available";
  /**
   * The two %s markers are filled in order, first LT and then ST, following java.util.Formatter
   * rules. With "1.5" and "2" this gives "All shares: LT = 1.5  ST = 2". A translation that needs
   * the values in the other order must use %1$s and %2$s, or the values swap.
   */
  public String shares_available_fmt = "All shares: LT = %s  ST = %s";
  /**
   * Same two-argument %s layout as shares_available_fmt, with LT first and ST second.
   */
  public String shares_gains_total_fmt = "Gains: LT = %s  ST = %s";
  public String shares_remaining = "Shares Remaining";
  public String shares_sold = "Shares Sold";
  public String shortcuts = "Memorized Graphs and Reports";
  public String show = "Show";
  public String showFullCat_text = "Show full category names";
  public String show_3d = "Show in 3D";
  public String show_all_accounts = "Show all accounts";
  public String show_archive = "Show Backup Folder";
  public String show_average_doublecat = "Show double-category average cost data";
  public String show_docs_folder = "Show Documents Folder";
  public String show_file_location = "Show File Location";
  public String show_full_account_path = "Show Full Account Paths";
  public String show_hint = "Show Hint";
  public String show_ie_in_popup = "Show All Accounts in Popup";
  public String show_in_finder = "Show in Finder";
  public String show_legend = "Show Legend";
  public String show_memo = "Show Memos";
  public String show_moneybot_console = "Show MoneyBot Console";
  public String show_on_hp = "Show on summary page";
  public String show_on_open_label = "When Starting";
  public String show_onlbs = "Online Bill Payment...";
  public String show_online_txns = "Show Online Transactions";
  public String show_onlmail = "Online Messages...";
  public String show_onlpayees = "Online Payees...";
  public String show_other_side = "Show Other Side";
  public String show_python_console = "Python Scripting...";
  public String show_source_code = "Show Source";
  public String show_source_list = "Show Sidebar";
  public String show_splits = "Show Splits";
  public String show_two_lines = "Two Lines";
  public String show_txn = "Go To Transaction";
  public String show_unrealized = "Show unrealized gains";
  public String show_upcoming_one_month = "One Month";
  public String show_upcoming_this_month = "This Month";
  public String show_upcoming_two_weeks = "Two Weeks";
  public String show_welcome_screen = "Welcome to Pelnovia";
  public String show_xml = "Show Transaction Details";
  public String show_zero_bal_accts = "Include zero balance accounts";
  public String show_investment_cash_balances = "Include investment cash balances";
  public String shutting_down = "Closing Pelnovia...";
  public String sidebar_balance = "Sidebar Balance Type";
  public String similar_txns = "Similar Payees";
  public String similar_txns_description = "Changes the description and category to match the similar transaction.";
  public String since_date = "Since Date";
  /**
   * Uses a single-brace {date} token, unlike the {{data_src}} and {x} tokens elsewhere. Each token
   * must keep its own exact spelling.
   */
  public String since_x = "Since {date}";
  public String skip_txn = "Delete";
  public String sort_ascending = "Ascending";
  public String sort_by = "Sort by";
  public String sortby_account = "Account";
  public String sortby_amount = "Amount";
  public String sortby_checknum = "Check#";
  public String sortby_date = "Date";
  public String sortby_date_amount = "Date/Amount";
  public String sortby_date_checknum = "Date/Check#";
  public String sortby_date_entered = "Date Entered";
  public String sortby_date_status = "Date/Status";
  public String sortby_description = "Description";
  public String sortby_status = "Cleared Status";
  public String sortby_status_checknum = "Status/Check#";
  public String source_accounts = "Source Accounts";
  public String source_of_funds = "Source";
  public String specify_manually = "Specify manually";
  public String specify_pmt = "Specify Payment";
  public String split = "split";
  /**
   * The embedded \n is a hard line break in plain text. This message does not use the <html> form,
   * so a <br/> here would show as literal characters.
   */
  public String split_acct_conflict = "Error:  Split transactions cannot be assigned to the\nsame account as the parent transaction.";
  public String split_label = "- split -";
  /**
   * The opening half of a split count label. Its trailing space separates the dash from the
   * number.
   */
  public String split_label1 = "- ";
  /**
   * The closing half of a split count label. Its leading space separates it from the number, for
   * example "- " + "3" + " splits - " gives "- 3 splits - ", which matches the shape of
   * split_label.
   */
  public String split_label2 = " splits - ";
  public String split_txn = "Split...";
  public String split_win_title = "Edit Splits";
  public String srch = "Search";
  public String srch_by_acct = "Account";
  public String srch_by_amt = "Amount";
  public String srch_by_checknum = "Check#";
  public String srch_by_cleared = "Cleared";
  public String srch_by_date = "Date";
  public String srch_by_desc = "Payee";
  public String srch_by_memo = "Memo";
  public String srch_by_tag = "Tags";
  public String srch_op_intersect = "And (Intersection)";
  public String srch_op_union = "Or (Union)";
  /**
   * The first of the words placed around two search values, as in "Between <from> and <to>". The
   * pieces are separate fields so each can be reworded on its own.
   */
  public String srch_range0 = "Between";
  public String srch_range1 = "and";
  public String srch_range2 = "";
  public String srch_use_tax_date = "Use Tax Date";
  public String stacked = "Stacked";
  public String standard = "Standard";
  public String start_bal = "Initial Balance";
  /**
   * The {x} token marks where a value goes. Keep its spelling exact when rewording.
   */
  public String starting_on_date_x = "starting on {x}";
  public String state = "State";
  public String status = "Status";
  public String stockSubType_growth = "Growth";
  public String stockSubType_largecap = "Large Cap";
  public String stockSubType_midcap = "Mid Cap";
  public String stockSubType_smallcap = "Small Cap";
  public String stockSubType_value = "Value";
  public String stop_script = "Stop";
  public String store_passwords = "Store Online Passwords in File";
  public String strike_price = "Exercise Price";
  public String submit = "Submit";
  public String subtype_inuse_tip = "This subtype is in use by these Securities:";
  public String summary = "Summary";
  public String summary_page = "Summary Page";
  public String sun_s = "Sun";
  public String sync_add_device = "Add Device";
  public String sync_change_pass = "Change Passphrase";
  /**
   * Text that starts with <html> is rendered as HTML by Swing components. The <br/> tags are the
   * line breaks, so a plain \n would not break the line here. Keep the tags intact in
   * translations.
   */
  public String sync_change_pass_msg = "<html>The password used to encrypt your data when syncing is shown <br/>below. Please note that changing this password will require disconnecting<br/>and re-syncing Pelnovia on all devices that sync with this file.</html>";
  public String sync_enc_pass = "Encryption Password";
  /**
   * Wrapped in <html> so Swing renders it as HTML. Dropping the opening tag would make the tags
   * show as literal text.
   */
  public String sync_enter_pass_msg = "<html>Please enter a password that will be used to encrypt your data.</html>";
  public String sync_enter_pass_title = "Sync Encryption Password";
  public String sync_error_secondary_with_no_sync_method = "Error: no sync method on a secondary node";
  /**
   * Uses the same <html> wrapping as the other sync messages.
   */
  public String sync_here_is_your_passwd = "<html>Below is the password used to encrypt your data when syncing over dropbox</html>";
  public String sync_method = "Sync Method";
  public String sync_method_dropbox_api = "Dropbox Connection";
  public String sync_method_dropbox_folder = "Dropbox Folder";
  /**
   * Same text as sync_method_iclouddrive, but a separate field. Editing one leaves the other
   * unchanged.
   */
  public String iclouddrive = "iCloud Drive";
  public String sync_method_iclouddrive = "iCloud Drive";
  public String iclouddrive_sync_instructions = "Sync with iCloud Drive. This will allow Pelnovia to process synced data even if you're not connected to the Internet at the time.";
  public String sync_method_none = "Don't Sync";
  public String sync_method_select_shared_folder = "Select Shared Folder";
  public String sync_method_shared_folder = "Shared Folder";
  public String sync_pass_label = "Encryption Passphrase";
  public String sync_pass_show = "Show Passphrase";
  public String sync_password_entry_msg = "Enter the encryption password used to sync this document";
  public String sync_remove_device = "Remove Device";
  public String sync_start = "Start";
  public String sync_stop = "Stop";
  public String sync_tax_date = "Set Tax Date from Date";
  public String sync_window_title = "Sync Settings";
  public String syncing___ = "Syncing...";
  public String table_column_account = "Account";
  public String table_column_account_action = "Account/Action";
  public String table_column_action = "Action";
  public String table_column_amount = "Amount";
  public String table_column_annual_return = "Annual % (ROI)";	// ROI = Return on Investment
  public String table_column_balance = "Balance";
  public String table_column_balance_due = "Balance Due";
  public String table_column_buys = "Buys";
  public String table_column_cashbal = "Cash Balance";
  public String table_column_category = "Category";
  public String table_column_cc_charge = "Charge";
  public String table_column_cc_pmt = "Payment";
  public String table_column_checknum = "Check#";
  /**
   * A single-character header for the cleared-status column.
   */
  public String table_column_clearedchar = "C";
  public String table_column_cost_basis = "Cost Basis";
  public String table_column_credit = "Deposit";
  public String table_column_date = "Date";
  public String table_column_debit = "Payment";
  public String table_column_decrease = "Decrease";
  public String table_column_description = "Description";
  public String table_column_fee = "Fee";
  public String table_column_feecat = "Fee Category";
  public String table_column_feerate = "Fee Rate";
  public String table_column_gains = "Gains";
  public String table_column_gross = "Gross";
  public String table_column_increase = "Increase";
  public String table_column_interval = "Interval";
  public String table_column_memo = "Memo";
  public String table_column_net = "Net";
  public String table_column_price = "Price";
  public String table_column_rate = "Rate";
  public String table_column_return_period = "Return Amount";
  public String table_column_return_rate = "Return %";
  public String table_column_roi_1yr = "1 Year %";
  public String table_column_roi_3yr = "3 Year %";
  public String table_column_roi_5yr = "5 Year %";
  public String table_column_roi_all = "All %";
  public String table_column_running_total = "Running Total";
  public String table_column_sale_curr_value = "Sale/Current Value";
  public String table_column_sales = "Sales";
  public String table_column_shares = "Shares";
  public String table_column_source = "Source Account";
  public String table_column_source_dest = "Source/Destination";
  public String table_column_splitratio = "Split Ratio";
  public String table_column_tags = "Tags";
  public String table_column_target = "Target Account";
  public String table_column_taxdate = "Tax Date";
  public String table_column_ticker = "Ticker";
  public String table_column_vat = "VAT";
  public String table_payment_number = "Pmt";
  public String tag = "Tag";
  public String tag_in_use_msg = "The selected tag is in use and could not be deleted";
  public String tag_inuse_tip = "Tag is in use by one or more transactions in these accounts:";
  public String target_accounts = "Target Accounts";
  public String tax_related = "Tax Related";
  public String text_snippet = "Text Snippet";
  public String tfr_from_loan = "Transfer From Loan";
  public String theme_change_msg = "Theme changes will be applied upon restart";
  public String theme_name = "Theme";
  public String theme_name_classic = "Classic";
  public String theme_name_custom = "Custom";
  public String theme_name_default = "Default";
  public String theme_name_high_contrast = "High Contrast";
  /**
   * Same text as theme_name_dark, but a separate field. Changing one does not change the other.
   */
  public String theme_name_mac_dark_mode = "Dark";
  public String theme_name_darcula = "Flat Dark";
  public String theme_name_light = "Light";
  public String theme_name_dark = "Dark";
  public String theme_name_solarized_dark = "Solarized Dark";
  public String theme_name_solarized_light = "Solarized Light";
  public String this_fiscal_year = "This Fiscal Year";
  public String this_month = "This month";
  public String this_quarter = "This quarter";
  public String this_week = "This week";
  public String this_year = "This year";
  public String three = "Three";
  public String thu_s = "Thu";
  public String time_format = "Time Format";
  public String title_text = "Budget Bars";
  public String tkr_location = "Ticker Location";
  public String tkr_nowhere = "Nowhere";
  public String to_acct = "To";
  public String to_be_printed = "To-be-Printed mark";
  public String to_currency = "To Currency";
  public String to_file = "To File";
  public String to_payee = "To Payee";
  public String today = "Today";
  public String too_many_accts_wtype = "There are too many accounts of this type to show";
  public String tools = "Tools";
  public String tools_address_book = "Address Book";
  public String tools_calc = "Calculators";
  public String tools_exp_vat_editor = "VAT/GST Settings";
  public String tools_loan_calc = "Loan Calculator";
  public String tools_normal_calc = "Calculator";
  public String tot_pmt = "Total Payment";
  public String total = "Total";
  public String total_expenses = "Total Expenses";
  public String total_from = "Total From";
  public String total_income = "Total Income";
  public String total_to = "Total To";
  public String transfers_in = "Transfers In";
  public String transfers_out = "Transfers Out";
  public String translate_currencies___ = "Translate Currencies...";
  public String translate_currency_win_title = "Translate Currencies";
  public String try_again = "Try again.";
  public String tue_s = "Tue";
  public String two = "Two";
  public String two_line_mode = "Two Line Mode";
  public String txn_account = "Category";
  public String txn_amount = "Amount";
  public String txn_checknum = "Check#";
  public String txn_credit = "Deposit";
  public String txn_date = "Date";
  /**
   * The leading half of a sentence around a number of days, as in "... at most <n> days apart".
   * The pieces are split so a number field can sit between them.
   */
  public String txn_date_match_window_0 = "Only match downloaded transactions when they are at most";
  public String txn_date_match_window_1 = "days apart";
  public String txn_debit = "Payment";
  public String txn_details = "Details";
  public String txn_filter_all = "All Transactions";
  public String txn_filter_cleared = "Cleared";
  public String txn_filter_combined = "Combined";
  public String txn_filter_confirmed = "Confirmed";
  public String txn_filter_divided = "Divided";
  public String txn_filter_last30days = "30 Days";
  public String txn_filter_last60days = "60 Days";
  public String txn_filter_new = "Unconfirmed";
  public String txn_filter_none = "None";
  public String txn_filter_thismonth = "This Month";
  public String txn_filter_thisyear = "This Year";
  public String txn_filter_uncleared = "Uncleared";
  /**
   * The transaction limit is written into the text itself and nothing here fills it in. If the
   * limit changes, both this message and txn_limit_msg2 must be edited together. The message ends
   * in "at " so text appended to it follows after a space.
   */
  public String txn_limit_info_msg = "This is a preview of Pelnovia, limited to 100 manually entered transactions. For unlimited use of Pelnovia, it is necessary to purchase a license. To purchase a license, please visit the Pelnovia web site at ";
  public String txn_limit_msg2 = "This is a preview of Pelnovia, limited to 100 manually entered transactions.  To remove this limit you will need to purchase a license.";
  public String txn_memo = "Memo";
  public String txn_numsplits = "# of Splits";
  public String txn_originally = "Originally";
  public String txn_payee = "Payee";
  public String txn_rate = "Rate";
  public String txn_split_error_a = "Error: Split didn't exist but already had an ID!!!";

}
