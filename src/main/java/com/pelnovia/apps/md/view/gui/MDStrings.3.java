package com.pelnovia.apps.md.view.gui;

/**
 * Public String fields holding user-facing text for menus, dialogs, and online banking messages.
 */
public class MDStrings {
	/**
	 * Every field is public and not final, so each value here is only an English default that any
	 * holder of an instance can overwrite. Field names act as keys and must stay stable; only the
	 * text is meant to vary.
	 */
	public String locale = "Locale";
	public String login = "Login";
	public String look_and_feel = "Look and Feel";
	public String lot_match = "Lot Matching";
	public String lumLabel = "L";
	public String make_duplicate = "Duplicate";
	public String manage_extensions = "Manage Extensions...";
	public String march = "March";
	public String mark_confirmed_txns_cleared = "Mark Transactions as Cleared When Confirmed";
	public String mark_txns_as_confirmed = "Mark transactions as confirmed";
	public String mark_txns_cleared_q = "Are you sure that you want to mark the selected transactions as cleared?";
	public String mark_txns_reconciling_q = "Are you sure that you want to mark the selected transactions as reconciling?";
	public String mark_txns_uncleared_q = "Are you sure that you want to mark the selected transactions as uncleared?";
	public String match_lots = "Enter the shares sold in the Shares Allocated column.";
	public String match_lots2 = "Match the shares sold with the unallocated buys, by selecting each sell transaction and then entering the desired number of shares into the Shares Allocated column.";
	public String match_txns = "Match Transactions";
	/**
	 * These match-type values are short upper-case labels. The text need not repeat the field
	 * name; match_type_similar shows "CATEGORIZE".
	 */
	public String match_type_correction = "CORRECTION";
	public String match_type_delete = "DELETE";
	public String match_type_duplicate = "SAME";
	public String match_type_merge = "MERGE";
	public String match_type_orig = "ORIGINAL";
	public String match_type_revert = "REVERT";
	public String match_type_similar = "CATEGORIZE";
	public String maturity_date = "Maturity Date";
	public String may = "May";
	public String md_files = "Pelnovia Files";
	public String memo = "Memo";
	public String memorize_txn = "Create Reminder from Transaction";
	public String memorized_graphs = "Memorized Graphs";
	public String memorized_reports = "Memorized Reports";
	public String merge_txn = "Merge";
	public String migrate_file_continue = "Convert and Import";
	public String migrate_file_continue_external = "Convert Only";
	public String migrate_file_internal_desc = "The file you selected will be added to your Pelnovia library and converted to the new format.  The original file will be moved to the Pelnovia backup folder.";
	public String minimize_window = "Minimize";
	public String misc_error = "I'm sorry, an error occurred.  The details of this error are below.";
	public String misc_exp = "Misc. Investment Expense";
	public String misc_inc = "Misc. Investment Income";
	public String missing_field = "A required field is missing.  Please fill in all required fields.";
	public String missing_r_desc = "Please enter a description for this reminder.";
	public String missing_r_desc_title = "Missing Description";
	public String mixed_interval_budget = "Mixed Intervals (old style)";
	public String mon_s = "Mon";
	public String moneybot = "MoneyBot";
	public String month = "Month";
	public String month_to_date = "Month to date";
	public String monthly_pmt = "Payment Amount";
	public String more = "more";
	public String more___ = "more...";
	public String more_fields = "More Fields";
	public String motif_laf = "Motif";
	public String moveDown = "Move Down";
	public String moveUp = "Move Up";
	public String move_file_from_dropbox = "Move to Local Folder";
	public String move_file_from_dropbox_msg = "Your file seems to be in a shared folder. We strongly recommend moving your file to this computer and using Pelnovia's built-in syncing to share across computers and devices.";
	public String move_internal_storage_failed = "There was an error importing the file, please try again.";
	/**
	 * Swing renders a label as HTML only when the text starts with <html>. Breaks therefore use
	 * <br>, and a \n here would not start a new line.
	 */
	public String move_internal_storage_message = "<html>You have selected a file to add to your Pelnovia Library.<br>The original file will be moved into the Pelnovia Archive folder.<br><br>Would you like to continue?</html>";
	public String move_internal_storage_title = "Convert and Import File";
	public String move_left_item = "<- Move Left";
	public String move_right_item = "Move Right ->";
	public String move_txn = "Move To Other Account";
	public String msg_from = "From";
	public String msg_subj = "Subject";
	public String msg_to = "To";
	public String multiple_selections = "Multiple Selections";
	public String multiple_selections_description = "Confirms all selected transactions in the state they were in as downloaded";
	public String multiple_txns_selected = "- Multiple Transactions Selected -";
	public String mun_bond = "Municipal";
	public String mutualSubType_US = "U.S. Stocks";
	public String mutualSubType_balanced = "Balanced / Targeted";
	public String mutualSubType_bond = "Bond";
	public String mutualSubType_etf = "Exchange Traded Fund";
	public String mutualSubType_intl = "International Stocks";
	public String mutualSubType_money = "Money Market";
	public String n_total = "Net Total";
	/**
	 * {count} is stored as literal text and this class never fills it in. Reworded text should
	 * keep the braced token spelled exactly the same so whatever substitutes it still finds it.
	 */
	public String n_unconfirmed_txns = "{count} Unconfirmed Transactions";
	public String name = "Name";
	public String nasdaq = "NASDAQ";
	public String net_worth = "Net Worth";
	public String netsync = "Download Information";
	public String netsync_at_startup = "Download Exchange Rates at Startup";
	public String netsync_wait = "Downloading exchange rates";
	public String network_error = "There was an error communicating with the server.  This could be the result of a network problem, or the server may be offline or not responding.  Please try the operation again later.";
	/**
	 * The underscore is required because "new" is a reserved word in Java and cannot be a field
	 * name.
	 */
	public String _new = "New";
	public String new___ = "New...";
	public String new_account = "New Account";
	public String new_account_book = "New Account Set";
	/**
	 * The text is the same as new_account. The two are kept as separate fields so each can change
	 * without the other.
	 */
	public String new_account_name = "New Account";
	/**
	 * The \n splits the instruction from the storage note onto separate lines.
	 */
	public String new_account_url_text = "Enter the web address you use to download OFX/QFX/QIF files for this account.\nThis information will be stored in the settings for this account.";
	public String new_account_url_title = "Enter Website";
	public String new_acct___ = "New Account...";
	/**
	 * {date} is stored literally and is shared with new_txn_reminder_on_date.
	 */
	public String new_basic_reminder_on_date = "Create General Reminder on {date}";
	public String new_bond_win = "New Bond";
	public String new_budget = "New Budget";
	public String new_category = "New Category";
	public String new_category_name = "New Category";
	public String new_cd_win = "New CD";
	public String new_check_tag = "New Check Tag";
	public String new_currency_win_title = "New Currency";
	public String new_fi = "New Connection";
	/**
	 * This is a resource path, not display text. The leading slash makes Class.getResource resolve
	 * it from the classpath root rather than from this class's package. Index 0 lines up with
	 * new_file_type0 and new_file_desc0, so a swap here changes which template the "Recommended"
	 * entry loads.
	 */
	public String new_file_contents0 = "/com/pelnovia/apps/md/view/resources/default_home.accts";
	/**
	 * Index 1 pairs with new_file_type1 and new_file_desc1, the minimal set, just as index 0 pairs
	 * with the standard set.
	 */
	public String new_file_contents1 = "/com/pelnovia/apps/md/view/resources/default_basic_home.accts";
	public String new_file_currency = "Primary Currency";
	public String new_file_desc = "Description";
	public String new_file_desc0 = "(Recommended)  This template contains one checking account and most common income and expense categories.";
	public String new_file_desc1 = "This template has a minimal set of categories, which is useful if you're importing data from another app, or if you'd just like to keep things simple.";
	public String new_file_from_import = "Import File...";
	public String new_file_from_import_expl = "Click this button to create a new set of accounts by importing a Pelnovia supported file.";
	public String new_file_header = "Create a New File";
	public String new_file_inv_acct_name = "Invalid account name";
	public String new_file_inv_acct_type = "Invalid account type";
	public String new_file_inv_curr_type = "Invalid currency type";
	public String new_file_location = "File Location";
	public String new_file_type = "File Type";
	public String new_file_type0 = "Standard Account Set";
	public String new_file_type1 = "Minimal Account Set";
	public String new_file_win_title = "New File";
	public String new_invest_txn_win = "New Investment Transaction";
	public String new_manual_fi = "Advanced Setup";
	public String new_msg = "New Message";
	public String new_mutual_win = "New Mutual Fund";
	public String new_payee = "Create Payee";
	public String new_payee_title = "Create New Payee";
	public String new_script = "New Script";
	public String new_script_title = "Save New Script File";
	public String new_sec_win = "New Security";
	public String new_split = "New Split";
	public String new_stock_win = "New Stock";
	public String new_transaction = "New Transaction";
	public String new_transaction_on_record = "Auto-create New Transactions";
	public String new_txn_reminder_on_date = "Create Transaction Reminder on {date}";
	public String new_version = "New version available!";
	public String new_watch_list_win = "New Watch List";
	public String newextavail = "There are some new extensions available:";
	public String next = "Next";
	public String next_check_num = "Next Check #";
	public String no = "No";
	public String noBudget = "Not in budget";
	public String noCategory = "Invalid Category";
	public String noEndDate = "No End Date";
	public String no_bdgt_selected = "No Budget Selected";
	public String no_checks_to_print = "No checks need to be printed";
	public String no_dldr_for_currtype = "Sorry, no downloaders are currently available for this item";
	public String no_emails = "No, I do not want to receive any e-mail.";
	public String no_fields_err = "Please select at least one field to import";
	public String no_file_opened_error = "You do not have a file open";
	public String no_files_selected = "No Files Selected";
	public String no_folder_selected = "No Folder Selected";
	public String no_new_online_txns = "Your account is currently up to date";
	/**
	 * The embedded \n characters fix the line breaks. Changing the wording means moving them too,
	 * or the dialog wraps unevenly.
	 */
	public String no_online_banking_test = "Sorry, online banking has been disabled in \nthis version of Pelnovia.  Please visit \nhttps://vendor.example for information on when \nonline banking will be available";
	public String no_sec_selected_err = "You must first add a security";
	public String no_security_q = "No securities are associated with this account.  Would you like to add one now?";
	public String no_sells = "There are no stock sales to be matched.";
	public String no_shares_date = "There were no shares in this account prior to this sell date.  Please check the date of this transaction.";
	public String no_syncable_files_found = "No synced documents were found";
	public String no_txns = "There are no transactions for this account.";
	public String no_txns_selected = "No transactions are selected";
	public String none = "None";
	public String none_of_the_above = "None of the above";
	public String notes = "Notes";
	public String nothing_to_download_msg = "There are no accounts to be downloaded";
	public String nothing_to_graph = "There is nothing to graph!";
	public String nothing_to_print = "There is nothing to print.";
	public String nothing_to_report = "There is nothing to report!";
	public String november = "November";
	public String null_pointer_exception = "An unexpected error occurred";
	public String num_payments = "Number of Payments";
	/**
	 * {num} is stored literally; the sentence reads correctly only when the filled-in value is a
	 * plain count.
	 */
	public String num_txns_left_in_demo = "Demo mode:  You may manually enter {num} more transactions as part of your free trial";
	public String num_years = "Number of Years";
	public String nxt_pmt = "Next Payment";
	public String nyse = "NYSE";
	public String observe_bp_window = "Observe Online Payment Date Restrictions";
	public String october = "October";
	public String of_string = "of";
	public String of_the_month = "...of the month";
	public String ofc = "Open Financial Connectivity (OFC)";
	public String ofx = "Open Financial Exchange (OFX)";
	public String ofx_acct_type_cc = "Credit Card";
	public String ofx_acct_type_checking = "Checking";
	public String ofx_acct_type_lineofcredit = "Line of Credit";
	/**
	 * The text is the same as ofx_acct_type_lineofcredit, so both spellings of the type show one
	 * label.
	 */
	public String ofx_acct_type_loc = "Line of Credit";
	public String ofx_acct_type_moneymkt = "Money Market";
	public String ofx_acct_type_savings = "Savings";
	public String ofx_app_id = "OFX Application ID";
	public String ofx_app_version = "OFX App Version";
	/**
	 * The password rule message is built from three pieces with the two limits placed between
	 * them. The spaces at the end of pieces 1 and 2 and at the start of pieces 2 and 3 separate
	 * the numbers from the words. For example, limits 4 and 8 give "Your password must be between
	 * 4 and 8 characters". Trimming any piece runs a number into the next word.
	 */
	public String ofx_bad_pin1 = "Your password must be between ";
	/**
	 * Both the leading and trailing spaces are required, since this piece sits between the two
	 * limits.
	 */
	public String ofx_bad_pin2 = " and ";
	public String ofx_bad_pin3 = " characters";
	public String ofx_bank_fid = "OFX Institution ID";
	public String ofx_bank_id = "Routing Number";
	public String ofx_bank_org = "OFX Institution Org";
	public String ofx_bank_url = "OFX Connection URL";
	public String ofx_billpayment = "Bill Payment";
	public String ofx_broker_id = "Broker ID";
	public String ofx_changing_pin = "Requesting PIN Change...";
	public String ofx_chg_pin_desc = "To change your password, enter your current password/PIN below then enter your new password twice.";
	public String ofx_getting_fi_prof = "Retrieving financial institution profile...";
	/**
	 * This is also HTML, so the bold span and the <br /> breaks apply only while the text keeps
	 * its leading <html> tag.
	 */
	public String ofx_manual_setup_html = "<html><b>WARNING: Advanced setup can cause connection problems if the incorrect settings are applied.  Please only use this form if specifically requested by a Pelnovia customer support person.  If you need assistance, please email us at support@vendor.example</b><br /><br />Enter the information for the OFX connection.  Make absolutely sure that the URL is the actual URL for your financial institution's OFX server.  If an error is made in this field, it could compromise the security of your account.</html>";
	public String ofx_newpass = "New Password";
	public String ofx_newpass2 = "Confirm";
	public String ofx_olbanking = "Online Banking";
	public String ofx_oldpass = "Current Password";
	public String ofx_pin_mismatch = "You entered two passwords that do not match";
	public String ofx_realm = "Signon Realm";
	/**
	 * The trailing \n adds an empty line after the message.
	 */
	public String ofx_signup_done = "Pelnovia now has most of the information needed to connect to your financial institution for this account.  Click the 'Finish' button below to complete the process.\n";
	public String ofx_signup_needs_pin_chg = "Your financial institution requires that you change your password before accessing your accounts.";
	public String ofx_userid = "User ID";
	public String ofx_win_title = "Online Account Access";
	public String ok = "OK";
	public String ol_avail_bal = "Available Balance";
	public String ol_ledger_bal = "Ledger Balance";
	/**
	 * The {matched_desc} and {matched_cat} tokens are stored literally. The same token names recur
	 * across the olb_ match and suggestion strings, so keep each spelling consistent among them.
	 */
	public String olb_accept_suggestion = "Confirm description '{matched_desc}' and category '{matched_cat}'";
	public String olb_accept_suggestions = "Confirm suggestions for all selected transactions";
	public String olb_acct_not_found = "No online account was available or selected";
	public String olb_acct_type_mismatch = "The type of the online account is not compatible with the type of Pelnovia account";
	public String olb_best_match = "Best Match";
	public String olb_by_addr = "By Address";
	public String olb_by_id = "By ID";
	public String olb_change_pin = "Change PIN";
	public String olb_chg_conn = "Change...";
	public String olb_conn = "Set Up Online Banking";
	public String olb_correction_to = "Correction";
	public String olb_del_connection = "Remove";
	public String olb_delete_txn = "Delete";
	public String olb_disconnect = "Disable...";
	/**
	 * The \n splits the question onto two lines; olbp_disconnect_q below uses the same split.
	 */
	public String olb_disconnect_q = "Are you sure you want to disable online\nbanking for this account?";
	public String olb_enroll_msg1 = "To enroll in online financial services, please contact\nyour bank using the information below.  Once you have received\nyour user ID and password, click the 'Next' button to continue.";
	public String olb_enroll_web = "To enroll in online financial services, please open the\nURL below in your web browser.  Once you have received\nyour user ID and password, click on the 'Next' button\nto continue.";
	public String olb_exact_match = "Exact Match";
	public String olb_fi_addr = "Address";
	public String olb_fi_citystate = "City, State";
	public String olb_fi_ctry = "Country";
	public String olb_fi_cust_svc_phone = "Customer Service Phone";
	public String olb_fi_dateup = "Last Updated";
	/**
	 * A line holding " " between two \n characters leaves a blank line between the two
	 * instructions.
	 */
	public String olb_fi_lookup_instruct = "First, make sure that you are connected to the internet.\n \nThen enter all or part of the name of your financial institution in the field below and click on the 'Lookup' button.  To display all supported financial institutions, leave the entry field blank and click on the 'Lookup' button.";
	public String olb_fi_lookup_instruct2 = "If your institution is displayed in the list above,\nselect it and click the 'Next' button.  Before continuing\nto the next step, Pelnovia will contact the institution's\nservers in order to retrieve their capabilities.  This may\ntake a minute or two, so please be patient.";
	public String olb_fi_name = "Name";
	public String olb_fi_tech_svc_phone = "Technical Service Phone";
	public String olb_fi_url = "URL";
	public String olb_fi_zip = "Postal Code";
	public String olb_fitable_accesstype = "Protocol";
	public String olb_fitable_finame = "Name";
	public String olb_fitable_fitype = "Type";
	public String olb_lookup_fi = "Lookup";
	public String olb_match_correction = "Correction to '{matched_desc}' and category '{matched_cat}' on {matched_date}";
	public String olb_match_deletion = "Deletion of '{matched_desc}' and category '{matched_cat}' on {matched_date}";
	public String olb_match_option = "Merge '{orig_desc}' with '{matched_desc}' and category '{matched_cat}' on {matched_date}";
	/**
	 * The text is identical to olb_match_option, but each field can be changed separately.
	 */
	public String olb_matched_option = "Merge '{orig_desc}' with '{matched_desc}' and category '{matched_cat}' on {matched_date}";
	public String olb_msg_set_not_supported = "This online service doesn't support banking at this time";
	public String olb_new_conn_expl = "To change the financial institution for this account, click on the 'Change' button below.  Click the 'Disable...' button to remove online access for this account.  Click the 'Refresh' button to reload the information associated with this financial institution.";
	public String olb_new_connection = "Select a Financial Institution";
	public String olb_new_txn = "New Transaction (No Match)";
	public String olb_no_match = "No Match";
	public String olb_payment_description = "Please enter the payment details";
	public String olb_possible_match = "Possible Match";
	public String olb_refresh_fi = "Refresh";
	public String olb_reject_suggestion = "Revert to original description '{orig_desc}'";
	public String olb_reject_suggestions = "Revert to downloaded names and categorizations";
	public String olb_reset_sync = "Reset Sync Date";
	public String olb_service = "Online Banking Service";
	public String olb_setup = "Set Up Online Banking";
	public String olb_signup_wizard = "Online Banking Signup";
	public String olb_similar_option = "Change description from '{orig_desc}' to '{matched_desc}' and category '{matched_cat}'";
	public String olb_similar_prev_txn = "Similar Payee";
	public String olb_wiz_retrieve_fi = "Retrieve Information";
	public String olb_wiz_youchose1 = "You chose the following financial institution:";
	public String olb_wiz_youchose2 = "Please make sure that your computer is connected to the\ninternet, then click on the 'Retrieve Information'\nbutton below.";
	public String olbp_conn = "Set Up Online Bill Payment";
	/**
	 * This text ends in ": " because the earliest date is appended directly after it.
	 */
	public String olbp_date_too_early = "More time is required to process this payment.  The earliest possible payment date is: ";
	public String olbp_disconnect_q = "Are you sure you want to disable online\nbill payment for this account?";
	public String olbp_msg_set_not_supported = "This online service doesn't support bill payment";
	public String olbp_service = "Online Bill Payment Service";
	public String olbp_setup = "Set Up Online Bill Payment";
	public String olbp_signup_wizard = "Online Bill Payment Signup";
	public String olemail_msg_set_not_supported = "This online service doesn't support messaging";
	public String one = "One";
	public String one_line_mode = "Single Line Mode";
	public String onlbp_instr = "Select a payee or add a new payee to the list.";
	public String online_acct_bp_not_configured = "The selected account has not yet been\nconfigured for online bill payment.";
	public String online_acct_not_configured = "The selected account has not yet been\nconfigured for online banking.";
	public String online_all_txns_processed = "All transactions have been processed";
	public String online_amt_sign_overrides_txntype = "Ignore Transaction Types in Favor of Amount Signs";
	public String online_auth = "Online Banking Authentication";
	public String online_auth_anonymous = "Anonymous";
	public String online_auth_fixed = "Password/PIN";
	public String online_auth_hwtoken = "Hardware Token";
	public String online_auth_onetime = "One-time password";
	public String online_auth_type = "Authentication Type";
	public String online_billpay = "Pay Bills Online";
	public String online_bills_title = "Online Bill Payment";
	public String online_confirm_sel_txns = "Confirm Selected New Transactions";
	/**
	 * The trailing space keeps the appended target apart from the colon.
	 */
	public String online_connect_to = "Connect To: ";
	public String online_connections = "Connections";
	public String online_downloading_txns = "Downloading Transactions...";
	/**
	 * The code, message and explanation prefixes each end in a space or ": " since the server
	 * value is appended right after.
	 */
	public String online_error_code = "The error code reported by the server was: ";
	public String online_error_expl = "In English, this usually means ";
	public String online_error_msg = "The message reported by the server was: ";
	public String online_error_start = "There was an error communicating with your financial institution.  The details of this error are below.";
	public String online_error_title = "Online Error";
	public String online_menu = "Online";
	public String online_payees_title = "Online Payee List";
	public String online_removing_payee = "Removing payee...";
	public String online_retrieve_txns = "Update";
	public String online_submitting_payee = "Submitting payee...";
	public String online_submitting_pmt = "Submitting payment...";
	public String online_transfer = "Transfer Funds";
	public String online_txn_corrxn = "Correction for existing transaction";
	public String online_txn_delete = "DELETE transaction update!";
	/**
	 * The trailing space separates this prefix from the matched transaction text that follows it.
	 */
	public String online_txn_match_desc = "Matches existing transaction: ";
	public String online_txn_new_desc = "New transaction";
	public String online_update = "Download Transactions...";
	public String online_update_all = "Download All Accounts";
	public String online_update_txns_title = "Online Transactions";
	public String online_updating_payee = "Updating payee...";
	public String open = "Open";
	public String open___ = "Open...";
	public String open_existing_book = "Open an existing Account Set";
	public String open_file = "Open Existing File...";
	public String open_file_expl = "Click this button to load a previously created set of accounts from a file.";
	public String open_most_recent = "Re-open Last File";
	public String open_new_win = "Open in New Window";
	public String open_new_window = "Open New Window";
	public String open_other = "Open other...";
	public String open_recent = "Open Recent";
	public String open_script = "Open Script";
	public String open_script_title = "Open Script File";
	public String open_sync_new_local = "Create a new file on this device";
	public String open_sync_text_dropbox = "Open an existing data set that is synced to your Dropbox account or local Dropbox folder (if available)";
	public String open_sync_text_folder = "Open an existing data set that is synced using a folder that you specify";
	public String open_synced_file = "Open Synced File";
	public String open_this_window = "Open This Window";
	public String open_website = "Open Account Website";
	public String optionSubType_incentive = "Incentive";
	public String optionSubType_nonqual = "Nonqualified";
	public String option_price = "Stock Price";
	/**
	 * Three separate tokens appear on one line; {orig_desc} is shared with the olb_ suggestion
	 * strings.
	 */
	public String orig_oltxn_label = "Original date: {orig_date}  description: {orig_desc}  memo: {orig_memo}";
	public String original_memo = "Original Memo";
	public String original_payee = "Original Payee";
	public String otc = "OTC";
	public String other = "Other";
	public String otherSubType_gold = "Gold";
	public String otherSubType_oil = "Oil";
	public String otherSubType_realestate = "Real Estate";
	public String outOfDate = "Out of date";
	/**
	 * Three %s slots build one table row with three cells. Formatted with String.format, it needs
	 * at least three arguments; fewer throws MissingFormatArgumentException. Each slot is inserted
	 * as given, so any markup in an argument becomes part of the row.
	 */
	public String outOfDateTip_format = "<tr><td>%s</td><td>%s</td><td>%s</td></tr>";
	public String outbox = "Outbox";
	public String outgoing_olp = "Outgoing Online Payments";
	/**
	 * As a mnemonic this should stay a single character found in over_text; "V" is the second
	 * letter of "Over".
	 */
	public String over_mnemonic = "V";
	public String over_text = "Over";
	public String overdue = "Overdue";
	public String overdue_items = "Overdue Items";
	public String overwrite_theme_conf_text = "Customizing this theme will overwrite the settings in the existing custom theme with those from {theme}";
	public String overwrite_theme_conf_title = "Overwrite Custom Theme";
}
