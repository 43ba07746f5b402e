/*
 * Supplies the text shown by the user interface, one public String field per entry, behind a
 * single shared instance from getSingleton. The constructor copies every public String field into
 * defaultMap once, so that map keeps the English text. loadFromStream parses a UTF-8 dictionary
 * into a StreamTable and passes it to loadFromInfo, which maps each key to a field with
 * encodeVariableName, writes the field by reflection and records the value in overrideMap.
 * getString encodes its key the same way and answers from overrideMap, then defaultMap, then the
 * caller's default. Two static main methods convert between dictionary files and this class: one
 * prints field declarations from a dictionary, the other writes the merged strings back out as a
 * dictionary.
 */
package com.pelnovia.apps.md.view.gui;

import com.zaltaria.util.StreamTable;

import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Display strings for the user interface: account types, budgets, bill payment,
 * check numbering and related labels.
 *
 * Holds the UI text as public String fields whose initializers are the default English values. A
 * field's name is its dictionary key passed through encodeVariableName. A loaded dictionary
 * overwrites matching fields and records each value as an override for getString.
 */
public class MDStrings {
  /**
   * A Java identifier cannot begin with a digit, so encodeVariableName rewrites a leading "1st_"
   * to "first_". The dictionary key "1st_chk_num" therefore lands in this field, and
   * getString("1st_chk_num", x) reads it back through the same rewrite.
   */
  public String first_chk_num = "First Check Number";
  
  /**
   * encodeVariableName turns "#_" into "num_", so a key such as "#_pmts_rem" resolves to this
   * field. Spaces become underscores before that rule runs, so "# pmts rem" becomes "#_pmts_rem"
   * and then "num_pmts_rem", and resolves here as well.
   */
  public String num_pmts_rem=				"# of Payments Remaining";
	/**
	 * Reached from the key "1_unconfirmed_txn" through the "1_" to "one_" rewrite in
	 * encodeVariableName. It is the one-item partner of n_unconfirmed_txns, whose {count} token
	 * carries the number; this singular form has no token and cannot show a count.
	 */
	public String one_unconfirmed_txn = "1 Unconfirmed Transaction";

  /**
   * getDeclaredField and the two maps are case-sensitive, so this upper-case BUDGETS and the
   * lower-case budgets field further down are separate entries, and a dictionary must set each
   * one. The same holds for CATEGORIES and categories, REPORTS and reports, and TRANSFERS_IN and
   * transfers_in.
   */
  public String BUDGETS=					"BUDGETS";
  public String CATEGORIES=				"CATEGORIES";
  public String EXPENSE_CAT=			"EXPENSE CATEGORIES";
  public String GRAPHS=						"GRAPHS";
  public String INCOME_CAT=				"INCOME CATEGORIES";
  public String LLIDP=					"Lot-Matching";
  public String LT_cap_gains=				"Long-Term Capital Gains";
  public String MT_cap_gains=				"Mid-Term Capital Gains";
  /**
   * The replacements table maps the key "Memorized" to this lower-case name, so a dictionary entry
   * written as "Memorized" or as "memorized" sets this one field. Each write replaces both the
   * field value and its override entry, so whichever of the two keys loadFromInfo reaches later is
   * the one that stays.
   */
  public String memorized=				"Memorized";
  public String REPGRAPHS=				"GRAPHS & REPORTS";
  public String REPORTS=					"REPORTS";
  public String ST_cap_gains=				"Short-Term Capital Gains";
  public String TRANSFERS_IN=			"TRANSFERS IN";
  public String TRANSFERS_OUT=		"TRANSFERS OUT";
  public String a_s=						"Perform autosave";
  public String a_s_every=				"Perform autosave every";
  public String a_s_question="Your autosave file is newer than your data file.  Would you like to use the autosave instead?";
  /**
   * The value opens with a newline and holds one entry per line, each ended by "\n" with a tab
   * between its two columns. Despite the _html suffix it carries no markup; this class stores it
   * as plain text.
   */
  public String about_html=				"\n"+
				"Brazilian/Portuguese\tTiago Ferreira\n"+
				"Spanish\tLucas M Ortega\n"+
				"Italian\tMarco Bellini\n"+
				"Italian\tPaolo Conti\n"+
				"French\tJulien Marchand\n"+
				"French\tOlivier Fabre\n"+
				"French  Pierre-Yves Lemaire\n"+
				"German\tKarl Otto Weber\n"+
				"German\tLukas Brandt\n"+
				"German\tDieter K. Hoffmann\n"+
				"German\tFelix Wagner\n";
  public String about_pelnovia=		"About Pelnovia";
  public String about_trans=				"Translations";
  public String accept_all_txns=			"Confirm All";
  /**
   * {keystroke} is literal text in the value, and this class never substitutes it. loadFromInfo
   * copies a translated value as it is, without looking for tokens, so a translation that drops or
   * misspells {keystroke} still loads with no message from this class.
   */
  public String accept_oltxn_label=		"Press {keystroke} to confirm the selected transaction";
  /**
   * This is the plural partner of accept_oltxn_label and adds a {numtxns} token for the count. The singular
   * form has no count token, so it can never show a number.
   */
  public String accept_oltxns_label=		"Press {keystroke} to confirm the {numtxns} selected transactions";
  public String accept_txn=				"Confirm";
  public String account=					"Account";
  public String account_book_already_exists= "Sorry, an account set with this name already exists";
  public String account_book_name=		"Account Set Name";
  public String account_description=		"Description";
  public String account_details =				"Account Details";
  public String account_info_title=		"Account Info";
  public String account_is_inactive=		"Inactive";
  public String account_name=				"Account Name";
  public String account_number=			"Account Number";
  public String account_sets=				"Account Sets";
  public String account_type=				"Account Type";
  public String account_type_Investment=	"Investment";
  public String account_type_bank=		"Bank";
  public String account_type_expense=		"Expense";
  public String account_type_income=		"Income";
  public String account_url=				"Website";
  public String accountfilter_all=		"All";
  public String accounts=					"Accounts";
  public String accountselect_accountnotfound= "Attempt to process an unknown account. Data may be invalid.";
  public String acct_book_delete_confirmation=	"The Account Set has been successfully deleted";
  public String acct_book_delete_failed=	"The Account Set couldn't be deleted";
  public String acct_list=				"Edit Accounts";
  public String acct_num_with_payee=		"Account # with payee";
  /**
   * Each account-type suffix comes in three fields: the plain name holds the full label, a
   * trailing capital S the all-capitals form, and a trailing small s the short label.
   * getDeclaredField is case-sensitive, so keys ending in S and in s reach different fields, and a
   * dictionary must keep the case of that final letter.
   */
  public String acct_type0=				"Base Account";
  public String acct_type0S=				"BASE";
  public String acct_type0s=				"Base";
  /**
   * Declaration order does not affect lookup. getDeclaredField and both maps work by name, so
   * acct_type10000 can sit between acct_type1000 and acct_type1000S without changing which key
   * sets which field.
   */
  public String acct_type1000=			"Bank Account";
  public String acct_type10000=			"Watch List";
  public String acct_type10000S=			"WATCH LIST";
  public String acct_type10000s=			"Watch List";
  public String acct_type1000S=			"BANK";
  public String acct_type1000s=			"Bank";
  public String acct_type2000=			"Credit Card Account";
  public String acct_type2000S=			"CREDIT CARDS";
  public String acct_type2000s=			"Credit Card";
  public String acct_type3000=			"Investment Account";
  public String acct_type3000S=			"INVESTMENTS";
  public String acct_type3000s=			"Investment";
  public String acct_type4000=			"Security Account";
  public String acct_type4000S=			"SECURITY";
  public String acct_type4000s=			"Security";
  public String acct_type4300=			"Asset Account";
  public String acct_type4300S=			"ASSET";
  public String acct_type4300s=			"Asset";
  public String acct_type4600=			"Liability Account";
  public String acct_type4600S=			"LIABILITY";
  public String acct_type4600s=			"Liability";
  public String acct_type5000=			"Loan Account";
  public String acct_type5000S=			"LOAN";
  public String acct_type5000s=			"Loan";
  public String acct_type6000=			"Expense Account";
  public String acct_type6000S=			"EXPENSES";
  public String acct_type6000s=			"Expense";
  public String acct_type7000=			"Income Account";
  public String acct_type7000S=			"INCOME";
  public String acct_type7000s=			"Income";
  public String acct_types_to_include=	"Account Types to Include:";
  public String acct_value=				"Account Value";
  public String action_menu=				"Actions";
  public String add=						"Add";
  public String add___=					"Add...";
  public String add_attachment=			"Add Attachment";
  public String add_ext_desc=				"Please select the source from which you would like to acquire an extension";
  public String add_from_file___=			"Add From File...";
  public String add_module=				"Add Extension";
  public String add_payee=				"Pay someone who is not on the list";
  public String add_payee_header=			"Please fill in the following information for your payee.";
  public String add_payee_title=			"Add Online Payee";
  public String add_payment=				"New Payment";
  public String add_sidebar_dlg_title=	"Add Items";
  public String add_to=					"Add to";
  public String additional_olb_info=		"Additional information from the server:";
  public String addr_sel_tooltip=			"Click here to select an address";
  public String address=					"Address";
  public String address1=					"Address1";
  public String address2=					"Address2";
  public String adjust_local_amount=		"Adjust local amount when updating rates/prices";
  public String adjust_other_amount=		"Adjust foreign amount when updating rates/prices";
  public String adjust_vat=				"Would you like Pelnovia to recalculate the VAT/GST portion of this transaction?";
  public String advanced_search=			"Advanced Search...";
  /**
   * des_crypto_option is the other cipher label held in this class. A dictionary key
   * "3des_crypto_option" cannot reach either field: encodeVariableName returns null for that exact
   * key, so loadFromInfo logs it and sets nothing.
   */
  public String aes128_crypto_option=		"AES-128 (Recommended)";
  public String agree=					"I Accept";
  public String allOutOfDate=				"All budget items are out of date.";
  public String all_accounts=				"All Accounts";
  public String all_accts=				"All Investment Accounts";
  public String all_categories=			"All Categories";
  public String all_checks=				"All Checks";
  public String all_dates=				"All dates";
  public String all_expenses=				"All Expenses";
  public String all_fields=				"All Fields";
  public String all_securities=			"All Securities";
  public String allocated_too_many_shares="You have allocated an incorrect number of shares.";
  /**
   * The pieces are joined with + and each ends in a space, and that space is the only thing
   * separating the last word of one piece from the first word of the next. Removing a trailing
   * space fuses two words in the stored text.
   */
  public String already_changed_pin=		"Tick this box and click the 'Next' button "
					+"if you have already changed your password from the temporary one "
					+"that was assigned by your financial institution and do not wish to "
					+"change it again";
  public String alternatives=				"Alternative Actions";
  public String amex=						"AMEX";
  public String amount=					"Amount";
  public String amt_borrowed=				"Amount Borrowed";
  public String any_acct=					"<Any Account>";
  public String any_category=				"<Any Category>";
  public String apply=					"Apply";
  public String apply_dates=				"Apply date range to items";
  public String apply_vat=				"Apply VAT";
  public String apr=						"APR";
  public String apr_rate=					"Interest Rate";
  public String apr_then=					"then";
  public String apr_until=				"until";
  public String april=					"April";
  public String archive___=				"Archive...";
  public String archive_error=			"Archive Error";
  public String archive_file=				"Archive File";
  public String archive_only_clrd=		"Only archive cleared transactions";
  public String archive_only_remove_cleared= "Only remove cleared transactions";
  public String archive_txns=				"Archive Old Transactions";
  public String archiving_data=			"Archiving...";
  /**
   * as_downloaded_txn and as_downloaded_txn_description form a title-and-description pair, like
   * edited_txn, potential_duplicate_txns, similar_txns and multiple_selections with their
   * *_description fields. Each half is its own key, so a translation has to supply both to cover
   * the pair.
   */
  public String as_downloaded_txn=		"Transaction as Downloaded";
  public String as_downloaded_txn_description= "Revert the transaction to the state it was in when downloaded.";
  public String as_of=					"As of";
  /**
   * The "\n\n" after 'Cleared' puts a blank line between the warning and the explanation, and the
   * later pieces rely on their trailing spaces to separate sentences. ask_save_cleared_txn below
   * repeats the last two sentences word for word, so a wording change meant for both has to be
   * made in both fields.
   */
  public String ask_delete_cleared_txn=	"Warning: You are attempting to delete a transaction that has "
			+"already been marked as 'Cleared'.\n\n"
			+"Deleting this transaction could result in an incorrect 'Cleared Balance.' "
			+"This may affect your 'Beginning Statement Balance' the next time you attempt to "
			+"reconcile this account.  Would you like to record this change?";
  public String ask_save_cleared_other=	"Warning: The other side of this transaction has "
			+"already been marked as 'Cleared'.\n\n"
			+"Changing the amount of this transaction could result in an incorrect 'Cleared Balance' "
			+"on that account. This may affect your 'Beginning Statement Balance' the next time "
			+"you attempt to reconcile the other account.  Would you like to record this change?";
  public String ask_save_cleared_txn=		"Warning: This transaction has already been marked as 'Cleared'.\n\n"
			+"Changing the amount of this transaction could result in an incorrect 'Cleared Balance.' "
			+"This may affect your 'Beginning Statement Balance' the next time you attempt to "
			+"reconcile this account.  Would you like to record this change?";
  /**
   * Unlike the other ask_save_cleared_* messages, this message breaks its own lines with "\n" roughly every 55 characters. It
   * keeps that shape whatever the width of the window showing it, so added text should follow the
   * same line breaks.
   */
  public String ask_save_cleared_xfer=	"Warning: This transaction has already been marked as 'cleared'\n"
			+"in one of the accounts to which it is connected.\n\n"
			+"Changing the amount of this transaction could cause your\n"
			+"'cleared balance' in another account to be incorrect and\n"
			+"cause problems the next time you attempt to reconcile\n"
			+"that account.  Are you sure that you would like to record\n"
			+"this change?";
  public String attachment_error=			"Attachment error";
  public String attachments=				"Attachments";
  public String august=					"August";
  public String authenticated_proxy=		"Proxy Requires Authentication";
  public String autoRollUp_text=			"Roll up child categories";
  public String auto_matchmerge_downloaded_txns= "Automatically Merge Downloaded Transactions";
  public String auto_merge_txns=			"Automatically Merge Duplicates";
  public String autosave_option_auto=		"Save Changes Automatically";
  public String autosave_option_onexit=	"Save Changes only on Exit";
  public String autosync_pref=			"Automatically Download in Background";
  public String avail_items=				"Available Items";
  public String available_extensions=		"Available";
  public String avg_cost=					"Avg. Cost";
  // B
  public String back=						"Back";
  /**
   * The backup_loc_* messages carry the "Error: " prefix inside their own text, so the prefix is
   * translated as part of each value rather than supplied separately.
   */
  public String backing_up=				"Backing up file";
  public String backup_loc_in_root_err=	"Error: Backup location can not be within data set";
  public String backup_loc_not_folder_err= "Error: Backup location must be a folder";
  public String backup_loc_not_writable_err= "Error: Backup location must be writable";
  /**
   * Each of these bad_* messages is a specific complaint that ends with a space, followed by the
   * same second sentence. The second sentence is repeated in every field that carries it rather
   * than shared, so rewording it means changing each of those fields; bad_password is worded
   * differently and does not carry it.
   */
  public String bad_addr=					"The address you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String bad_anwp=					"The account number you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String bad_country=				"The state you have entered is invalid. "
			+"It may be longer than the service will accept.";
  /**
   * bad_field_0 ends with an opening double quote and bad_field_1 begins by closing it, so a field
   * name placed between them appears quoted. Read in order with a name after pieces 0 and 1 and
   * numbers after pieces 2 and 3, the five pieces give: Invalid "Payee" field.  The "Payee" field
   * must be between 1 and 32 characters.
   */
  public String bad_field_0=				"Invalid \"";
  public String bad_field_1=				"\" field.  The \"";
  /**
   * The leading and trailing spaces here and in bad_field_3 and bad_field_4 separate the inserted numbers
   * from the words. Trimming them gives "between1and32".
   */
  public String bad_field_2=				"\" field must be between ";
  public String bad_field_3=				" and ";
  public String bad_field_4=				" characters.";
  public String bad_format_file=			"Error: No valid data found in file";
  public String bad_memo=					"The memo you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String bad_name=					"The name you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String bad_password=				"The password you have entered is invalid.  Please try again.";
  public String bad_payeeID=				"The payee ID you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String bad_phone=				"The phone number you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String bad_state=				"The state you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String bad_zip=					"The state you have entered is invalid. "
			+"It may be longer than the service will accept.";
  public String balance=					"Balance";
  public String balance_type=				"Balance Type";
  public String bank_account=				"Bank Account";
  public String bank_name=				"Bank Name";
  public String base_currency=			"Base Currency";
  public String batch_change=				"Batch Change";
  /**
   * {field} is replaced by the name of the field being changed, as in batch_msg. A translation
   * keeps the token but may reorder the words around it.
   */
  public String batch_change_txns_msg=	"Change {field} for all selected transactions";
  public String batch_date_increment_days= "Add days";
  public String batch_date_increment_months= "Add months";
  public String batch_date_increment_years= "Add years";
  public String batch_date_set=			"Absolute date";
  public String batch_msg=				"Change {field} to";
  /**
   * Uses the same three tokens as bdgt_item_desc, {amt}, {interval} and {cat}, with "to account"
   * wording in place of the category wording. No substitution happens in this class, so nothing
   * here checks that a translation keeps all three tokens spelled exactly as shown.
   */
  public String bdgt_acct_item_desc=		"{amt} {interval} to account {cat}";
  public String bdgt_active=				"Active";
  public String bdgt_actual=				"Actual Amount";
  public String bdgt_actual_s=			"Actual";
  public String bdgt_all=					"All";
  public String bdgt_amt=					"Budgeted Amount";
  public String bdgt_amt_s=				"Budgeted";
  public String bdgt_calc=				"Calculate...";
  public String bdgt_calc_desc=			"Pelnovia will calculate a budget based on income and expenses "
			+"for the time period of your choice.\n\n"
			+"Please select a date range that you would like to use in calculating this budget.";
  public String bdgt_calc_nodates=		"There are not enough days in the selected period to get a useful estimate";
  public String bdgt_class=				"Class";
  /**
   * bdgt_class holds the heading and bdgt_class_d, _i, _m and _r hold the four class names. The
   * single-letter suffixes are part of the field names as they stand, so a dictionary key has to
   * use the same lower-case letter to reach each one.
   */
  public String bdgt_class_d=				"Discretionary";
  public String bdgt_class_i=				"Income";
  public String bdgt_class_m=				"Misc";
  public String bdgt_class_r=				"Required";
  /**
   * These two fragments wrap two item descriptions, as in: Item A overlaps item B. The trailing
   * space on this piece and the spaces around the text of bdgt_conflict_1 are needed because nothing else
   * separates the pieces.
   */
  public String bdgt_conflict_0=			"Item ";
  public String bdgt_conflict_1=			" overlaps item ";
  /**
   * bdgt_diff and its short form bdgt_diff_s hold the same English text, while the other _s pairs
   * nearby shorten it, as bdgt_actual "Actual Amount" does to bdgt_actual_s "Actual". They remain
   * two fields, so a translation can still give them different lengths.
   */
  public String bdgt_diff=				"Difference";
  public String bdgt_diff_s=				"Difference";
  public String bdgt_effective_date=		"Effective On";
  public String bdgt_from=				"from";
  /**
   * The bdgt_int_* labels and the bdgti_* labels are separate fields even where the English
   * matches, as bdgt_int_m and bdgti_monthly both read "Monthly". Translating one set leaves the
   * other in English unless both appear in the dictionary.
   */
  public String bdgt_int_m=				"Monthly";
  public String bdgt_int_q=				"Quarterly";
  public String bdgt_int_w=				"Weekly";
  public String bdgt_int_y=				"Yearly";
  public String bdgt_item_desc=			"{amt} {interval} for everything under category {cat}";
  /**
   * This is the same sentence as bdgt_item_desc with an extra {exc_cat_list} token for excluded
   * subcategories. Both strings should be changed together so the two forms stay worded alike.
   */
  public String bdgt_item_desc_wsubcats=	"{amt} {interval} for everything under category {cat} except for {exc_cat_list}";
  public String bdgt_name=				"Budget Name";
  public String bdgt_per_acct=			"Account-Specific";
  public String bdgt_prorated_amt=		"Prorated Amount";
  public String bdgt_title=				"Budget Manager";
  public String bdgt_to=					"to";
  /**
   * Each interval name is its own field. loadFromInfo can only set fields that already exist and
   * reports any other key as NoSuchField, so adding an interval label means declaring a field here
   * before a dictionary can translate it.
   */
  public String bdgti_annually=			"Annually";
  public String bdgti_bimonthly=			"Bi-Monthly";
  public String bdgti_biweekly=			"Bi-Weekly";
  public String bdgti_daily=				"Daily";
  public String bdgti_interval=			"Interval";
  public String bdgti_monthly=			"Monthly";
  public String bdgti_norepeat=			"Don't Repeat";
  /**
   * Each "(not prorated)" label pairs with the plain bdgti_* interval of the same name, for
   * example bdgti_once_weekly with bdgti_weekly. Keep the pairs matched when adding an
   * interval.
   */
  public String bdgti_once_annually=		"Annually (not prorated)";
  public String bdgti_once_bimonthly=		"Bi-Monthly (not prorated)";
  public String bdgti_once_biweekly=		"Bi-Weekly (not prorated)";
  public String bdgti_once_monthly=		"Monthly (not prorated)";
  public String bdgti_once_semiannually=	"Semi-Annually (not prorated)";
  public String bdgti_once_semimonthly=	"Semi-Monthly (not prorated)";
  public String bdgti_once_trimonthly=	"Tri-Monthly (not prorated)";
  public String bdgti_once_triweekly=		"Tri-Weekly (not prorated)";
  public String bdgti_once_weekly=		"Weekly (not prorated)";
  public String bdgti_semiannually=		"Semi-Annually";
  public String bdgti_semimonthly=		"Semi-Monthly";
  public String bdgti_trimonthly=			"Tri-Monthly";
  public String bdgti_triweekly=			"Tri-Weekly";
  public String bdgti_weekly=				"Weekly";
  public String beep_on_txn_change=		"Beep when Transactions Change";
  public String beg_for_review=			"Thanks for using Pelnovia! Do you have a moment to rate this version so that others can find us?";
  /**
   * The single-letter tokens {x} and {y} mark two values in order; a translation may move them but
   * should keep both, since this class does not check tokens. starting_on_date_x uses the same {x}
   * name, while since_x carries {date}, so token names must be copied per field.
   */
  public String between_dates_x_and_y=	"between {x} and {y}";
  public String biller_ref_info=			"Biller Reference Information";
  public String bluLabel=					"B";
  /**
   * Security subtype labels are grouped by prefix: bondSubType_, cdSubType_, mutualSubType_,
   * optionSubType_, otherSubType_ and stockSubType_. bondSubType_revenue has a space before its =,
   * which Java ignores, so its field name and dictionary key are unaffected.
   */
  public String bondSubType_corp=			"Corporate";
  public String bondSubType_junk=			"Junk";
  public String bondSubType_muni=			"Municipal";
  public String bondSubType_revenue =		"Revenue";
  public String bond_broker=				"Bank/Broker";
  public String bond_coupon=				"Coupon Rate";
  public String bond_type=				"Bond Type";
  /**
   * Several of these bp_* captions repeat text found elsewhere, such as bp_acct_bankname and
   * bank_name both reading "Bank Name", and bp_payee_city and city both reading "City". Each key
   * sets only its own field.
   */
  public String bp_acct_bankbranch=		"Branch";
  public String bp_acct_bankcity=			"City";
  public String bp_acct_bankname=			"Bank Name";
  public String bp_acct_bankpostal=		"Postal Code";
  public String bp_acct_id=				"Account ID";
  public String bp_acct_key=				"Account Key";
  public String bp_acct_pttacctid=		"PTT Account ID";
  public String bp_acct_type=				"Account Type";
  public String bp_amount=				"Amount";
  public String bp_bankid=				"Bank ID";
  public String bp_branch_id=				"Branch ID";
  public String bp_cust_acct=				"Account#";
  public String bp_dt_due=				"Date Due";
  public String bp_memo=					"Memo";
  public String bp_payee_addr1=			"Address Line 1";
  public String bp_payee_addr2=			"Address Line 2";
  public String bp_payee_addr3=			"Address Line 3";
  public String bp_payee_city=			"City";
  public String bp_payee_country=			"Country";
  public String bp_payee_name=			"Name";
  public String bp_payee_phone=			"Phone";
  public String bp_payee_postal=			"Postal Code";
  public String bp_payee_state=			"State Abbr:";
  public String bpto_bank_acct=			"To Bank Account";
  public String bpto_newpayee=			"To New Payee";
  public String bpto_predefpayee=			"To Predefined Payee";
  public String browse_files=				"Browse...";
  public String budget=					"Budget";
  /**
   * This is a Java format pattern with four %s slots forming one HTML table row: label, amount,
   * label, amount. It expects exactly four arguments when formatted; with fewer, String.format
   * throws MissingFormatArgumentException. The row only renders inside an enclosing <table>, and
   * "&nbsp;&nbsp;" keeps the gap after the second cell from being collapsed.
   */
  public String budgetAmountTip_format=	"<tr><td> %s </td><td align='right'> %s &nbsp;&nbsp; </td><td> %s </td><td align='right'> %s </td></tr>";
  public String budget_already_exists=	"A budget with the same name already exists";
  public String budget_class=				"Expense Type";
  public String budget_copy_and_rollover_prev_period= "Copy and rollover previous period";
  public String budget_copy_prev_period=	"Copy previous period";
  public String budget_item=				"Budget Item";
  public String budget_list_win_title=	"Edit Budget List";
  /**
   * Ends with a colon and a space, so text appended directly after this label stays separated from
   * it; a translation should keep that trailing space.
   */
  public String budget_tip_title=			"Budgeted amount for time period: ";
  public String budget_use_prev_actual=	"Use actual spending from previous period";
  public String budgets=					"Budgets";
  public String budgets___=				"Budget Manager";
  public String build=					"Build";
  public String buy_now=					"Purchase";
  public String buy_upgrade=				"Upgrade";
  public String by_inv_acct=				"By Investment Account";
  public String by_sec=					"By Security";

  // C
  public String cal=						"Calendar";
  public String calc_budget=				"Calculate";
  /**
   * The value opens with <html> and closes with </html>, with <br> and <i> tags inside, and the +
   * pieces rely on trailing spaces or leading tags to separate sentences. A translation has to
   * keep the tags paired as they are: this class stores the text verbatim and nothing here checks
   * the markup.
   */
  public String calc_expl_html=			"<html>Enter your calculation in the field below.  "
			+"The result of any mathematical expression will be displayed as you type."
			+"<br><br><i>Note:  Virtually all entry fields in Pelnovia can interpret "
			+"complex mathematical expressions.</i></html>";
  public String calculate_pmt=			"Calculate Payment";
  public String calibrate_printer=		"Calibrate Printer";
  public String calibrate_printer_title=	"Calibrate Printer";
  public String call=						"Call";
  public String cancel=					"Cancel";
  public String cancel_payment=			"Cancel Payment";
  public String cancel_txn=				"Cancel";
  public String canceled=					"Canceled";
  public String cannot_open_book_file=	"The selected account set appears to be invalid";
  /**
   * cannot_remove_currency1 and cannot_remove_currency2 are two complete messages numbered by
   * suffix, not fragments of one sentence like the bad_field_* pieces, so each reads on its own.
   */
  public String cannot_remove_currency1=	"Cannot remove currency that is being used";
  public String cannot_remove_currency2=	"Cannot remove base currency";
  public String cant_delete_nonempty_acct= "Security accounts that are referenced by transactions or reminders cannot be deleted.";
  public String cant_delete_root_acct=	"You cannot delete the base account!";
  public String cant_edit_splits=			"Split transactions can only be edited via their parent transaction";
  public String casestv_ac=				"Case Sensitive Auto-Completion";
  public String cash=						"Cash";
  public String cashflow_dest=			"To";
  public String cashflow_source=			"From";
  public String categories=				"Categories";
  public String category=					"Category";
  public String category_info_title=		"Category Info";
  public String category_is_inactive=		"Inactive";
  public String category_list=			"Edit Categories";
  public String category_name=			"Category Name";
  public String catsHelp=					"A budget bar is displayed for each category selected.";
  public String catsHelpSelected=			"Number of budget bars";
  public String catsLabel=				"Categories";
  public String cc_exp=					"Expires";
  public String cc_start_bal=				"Initial Debt";
  public String ccard_number=				"Card Number";
  public String cdSubType_broker=			"Brokered";
  public String cdSubType_bumpup=			"Bump Up";
  public String cdSubType_callable=		"Callable";
  public String cdSubType_fixed=			"Fixed Rate";
  public String cdSubType_liquid=			"Liquid";
  public String cdSubType_variable=		"Variable Rate";
  public String cdSubType_zerocoupon=		"Zero Coupon";
  public String cd_apr=					"APR";
  public String cd_name=					"Bank Name";
  public String cd_price=					"Amount";
  public String certificate_error=		"Unable to establish a trusted connection to a service";
  public String check_num_tags=			"Check# Items";
  public String check_type=				"Check Type";
  public String check_version_at_startup=	"Check Version During Startup";
  public String check_versions_ext=		"Check for new updates/extensions";
  public String checks_on_1st_page=		"Checks on First Page";
  public String checks_per_page=			"Checks Per Page";
  public String checks_through_date=		"Checks Through";
  public String checks_with_stubs=		"Checks with Stubs";
  public String chg_curr_msg1=			"You cannot change the currency for a non-empty account";
  public String chg_pin_win_title=		"Change Online Access PIN";
  /**
   * encodeVariableName turns "check#" into "checknum", so a key written "chknum_nextcheck#"
   * resolves to chknum_nextchecknum. check_num_nextnum further down holds the same English text in
   * a separate field, so translating one leaves the other unchanged.
   */
  public String chknum_atm=				"ATM";
  public String chknum_buy=				"Buy";
  public String chknum_buyx=				"Buy/Transfer";
  public String chknum_ckcard=			"CkCrd";
  public String chknum_dep=				"Dep";
  public String chknum_nextchecknum=		"Next Check#";
  public String chknum_print=				"Print";
  public String chknum_sell=				"Sell";
  public String chknum_sellx=				"Sell/Transfer";
  public String chknum_split=				"Stock Split";
  public String chknum_transfer=			"Trn";
  public String choose_acct_file_title=	"Choose Account File";
  public String choose_archive_file_title= "Choose Archive File";
  public String choose_documents_dir=		"Select the directory that Pelnovia will use to save your documents";
  public String choose_exp_file_title=	"Choose destination file for export";
  public String choose_ext_file=			"Select an Extension File";
  public String choose_file=				"Choose File";
  public String choose_folder=			"Choose Folder";
  public String choose_graph_file_title=	"Choose GIF file name";
  public String choose_import_file=		"Select a File to Import"; 
  public String choose_location=			"Choose Folder...";
  public String choose_pelnovia_file= "Select a Pelnovia File";
  public String choose_ofx_file_title = "Select an OFX File";
  public String choose_ol_account = "Please choose the account that you wish to use: ";
  public String choose_png_file = "Choose PNG File";
  public String choose_qem_file = "Select the Quicken Essentials file (.quickendata)";
  public String choose_qif_file_title = "Choose QIF File to Import";
  public String choose_report_file_title = "Select a file for the report";
  public String choose_security = "Please choose the security that matches the information below.  Your selection will be used to match downloaded transactions with the appropriate security.";
  public String city = "City";
  public String clear = "Clear";
  public String clear_all = "Clear All";
  public String clear_all_auth = "Forget Online Passwords";
  public String clear_menu = "Clear Menu";
  public String cleared = "Cleared";
  public String cleared_balance = "Cleared Balance";
  public String downloaded_balance = "Downloaded Balance";
  public String click2update = "Click here to update";
  public String close_edit_script = "Close Editor";
  public String closing_and_syncing_changes = "Closing file and syncing changes";
  public String coa = "Account List";
  /**
   * The color_* values are descriptions of theme colors, not color values. Several are empty
   * strings; defaultMap still records those keys, so getString("color_hudBG1", "x") returns ""
   * rather than "x" until a dictionary overrides it.
   */
  public String color_accountIconTint = "Icon color for register accounts";
  public String color_budgetAcceptableColor = "";
  public String color_budgetAlertColor = "";
  public String color_budgetGraphWarning = "";
  public String color_budgetHealthyColor = "";
  public String color_budgetIconTint = "Icon color for budgets";
  public String color_calEventBG = "Calendar future event background";
  public String color_calPastEventBG = "Calendar overdue event background";
  public String color_dashboardFG = "";
  public String color_defaultBackground = "Default Background";
  public String color_defaultTextForeground = "Default Foreground";
  public String color_errorMessageForeground = "";
  public String color_expenseIconTint = "Icon color for expense categories";
  public String color_filterBarBG = "Filter bar background";
  public String color_filterBarBtnBG = "Filter button background";
  public String color_filterBarFG = "Filter button text";
  public String color_filterBarSelBG = "Filter button selected background";
  public String color_filterBarSelFG = "Filter button selected text";
  public String color_filterBarShadow = "Filter button shadow";
  public String color_futureTxn2BG = "Future transaction background (alternating)";
  public String color_futureTxnBG = "Future transaction background";
  public String color_futureTxnIndicator = "Future transaction flag indicator";
  public String color_graphBG1 = "Graph background gradient 1";
  public String color_graphBG2 = "Graph background gradient 2";
  /**
   * The graph data-set labels follow string order (1, 10 to 19, 2, 20 to 23, 3 to 9) rather than
   * numeric order. Nothing depends on that order, because every lookup is by name and getFields
   * does not return fields in any particular order.
   */
  public String color_graphData1 = "Graph data set 1";
  public String color_graphData10 = "Graph data set 10";
  public String color_graphData11 = "Graph data set 11";
  public String color_graphData12 = "Graph data set 12";
  public String color_graphData13 = "Graph data set 13";
  public String color_graphData14 = "Graph data set 14";
  public String color_graphData15 = "Graph data set 15";
  public String color_graphData16 = "Graph data set 16";
  public String color_graphData17 = "Graph data set 17";
  public String color_graphData18 = "Graph data set 18";
  public String color_graphData19 = "Graph data set 19";
  public String color_graphData2 = "Graph data set 2";
  public String color_graphData20 = "Graph data set 20";
  public String color_graphData21 = "Graph data set 21";
  public String color_graphData22 = "Graph data set 22";
  public String color_graphData23 = "Graph data set 23";
  public String color_graphData3 = "Graph data set 3";
  public String color_graphData4 = "Graph data set 4";
  public String color_graphData5 = "Graph data set 5";
  public String color_graphData6 = "Graph data set 6";
  public String color_graphData7 = "Graph data set 7";
  public String color_graphData8 = "Graph data set 8";
  public String color_graphData9 = "Graph data set 9";
  public String color_graphIconTint = "Icon color for graphs";
  public String color_headerBG = "Main header/toolbar background";
  public String color_headerBG1 = "Header background gradient 1";
  public String color_headerBG2 = "Header background gradient 2";
  public String color_headerBorder = "Color of border around header items";
  public String color_homepageSectionBG = "Background color for summary screen panels";
  public String color_headerFG = "Text Color for header items incl graph in header";
  public String color_homeIconTint = "Icon color for the summary";
  public String color_homePageAltBG = "Summary view alternating rows background";
  public String color_homePageBG = "Summary view background";
  public String color_homePageFG = "";
  public String color_hudBG = "Heads-up/X-ray view background";
  public String color_hudBG1 = "";
  public String color_hudBG2 = "";
  public String color_hudBorderColor = "Heads-up/X-ray view border";
  public String color_hudFG = "Heads-up/X-ray text";
  public String color_incomeIconTint = "Icon color for income categories";
  public String color_listBackground = "Lists and tables background";
  public String color_listSelectioBG = "Lists and tables selected background";
  public String color_mainDivider = "Color of main divider eg on summary page";
  public String color_mainPanelBorderColor = "";
  public String color_negativeBalFG = "text color of negative balances in summary and registers";
  public String color_popoverBG = "Popup window background";
  public String color_popoverBorder = "Popup window border";
  public String color_popoverTriangleBG = "Popup window triangle/pointer";
  public String color_positiveBalFG = "text color of positive balances in summary and registers";
  public String color_registerBG1 = "Backgound of register transactions";
  public String color_registerBG2 = "Background of alternating register rows";
  public String color_registerGrid = "Register grid lines";
  public String color_registerSelectedBG = "Register selected row background";
  public String color_registerSelectedFG = "Register selected row foreground";
  public String color_registerTextFG = "Register foreground text";
  public String color_registerUnconfirmedIconFG = "Downloaded transaction indicator";
  public String color_registerUnfocusedSelectedBG = "Register selected unfocused row";
  public String color_reminderHomeInnerLine = "Internal line separator in reminders view";
  public String color_reminderIconTint = "Icon color for reminders";
  public String color_reportBlueFG = "Color to be used for text when report calls for 'Blue'";
  public String color_reportIconTint = "Icon color for reports";
  public String color_reportRedFG = "Color to be used for text when report calls for 'Red'";
  public String color_scrollThumb = "Scroll bar color";
  public String color_secondaryTextFG = "Secondary text color: subtitles, descriptive text, summary section titles";
  public String color_selectedRowGradient1 = "";
  public String color_selectedRowGradient2 = "";
  public String color_sidebarBackground = "Sidebar background";
  public String color_sidebarHeader = "Text color for sidebar headers";
  public String color_sidebarNegativeBalanceFG = "Sidebar negative balances";
  public String color_sidebarPositiveBalanceFG = "Sidebar positive balances";
  public String color_sidebarSecondaryTextFG = "Sidebar secondary text";
  public String color_sidebarSelectedBG = "Sidebar selected item background";
  public String color_sidebarSelectedFG = "Sidebar selected item text";
  public String color_sidebarUFSelectedBG = "Sidebar selected unfocused item background";
  public String color_tableHeaderBG = "Table header background";
  public String color_tertiaryTextFG = "Tertiary text color, subtitles, dimmed text";
  public String color_text = "Color";
  /**
   * colorSelect_* here and colorselect_label below differ in the case of one letter. Lookups are
   * case-sensitive, so a key must match the exact case of the field it targets or it is reported
   * as NoSuchField.
   */
  public String colorSelect_hueTip = "Click to select the hue of the color";
  public String colorSelect_lumTip = "Adjust color from dark to bright";
  public String colorSelect_satTip = "Adjust color from grayscale to rich color";
  public String colorselect_label = "The selected color";
  public String combine_criteria = "Combine Criteria";
  public String comm_error = "A communication or parsing error occurred.  This could be the result of a network problem, a proxy error, or misconfigured server.";
  public String compounding = "Compounding";
  public String confirm = "Please Confirm";
  public String confirm_clear_snapshots = "Are you sure you want to completely clear the price history?";
  /**
   * The _q suffix comes from encodeVariableName, which replaces a trailing "?" with "_q", so the
   * key "confirm_del_acct_book?" lands here. The message asks the user to type 'yes', a word held
   * separately in confirm_yes.
   */
  public String confirm_del_acct_book_q = "Deleting this file will remove all accounts in an irreversible manner.\n\nIf you would like to continue with the operation, enter 'yes' in the box below.";
  public String confirm_del_acct_q = "The account you would like to delete either contains transactions or is referenced in one or more reminders.  Deleting this account will remove all transactions and reminders that reference this account.  If you would like to delete this account, enter 'yes' in the box below.";
  public String confirm_del_currencies = "Are you sure you'd like to delete the selected currencies?";
  /**
   * {currency}, {payee} and {security} in these confirmations are literal tokens, one per message.
   * The payee token sits inside single quotes, so those quotes are part of the text around it and
   * stay when it is filled.
   */
  public String confirm_del_currency = "Are you sure you'd like to delete the currency {currency}?";
  public String confirm_del_payee = "Are you sure you'd like to delete the payee: '{payee}'?";
  public String confirm_del_payment = "Are you sure you'd like to delete the selected payment?";
  public String confirm_del_securities = "Are you sure you'd like to delete the selected securities?";
  public String confirm_del_security = "Are you sure you'd like to delete {security}?";
  /**
   * Ends with a colon and a space, leaving room for a name appended directly after it;
   * confirm_delete_acct and confirm_delete_reminder end the same way.
   */
  public String confirm_del_tag = "Are you sure you want to delete tag: ";
  public String confirm_delete_acct = "Are you sure you want to delete account: ";
  public String confirm_delete_addrbkentry = "Are you sure you want to delete the selected address book entry?";
  public String confirm_delete_reminder = "Are you sure you want to delete reminder: ";
  public String confirm_delete_txn = "Are you sure you want to delete this transaction?";
  public String confirm_no_match = "The confirmation you entered does not match the required value.";
  public String confirm_pos_rec_cc_bal = "Usually credit or liability accounts have a negative balance.\nAre you sure the balance should be positive?";
  public String confirm_txn_changes = "Confirm Transaction Changes";
  /**
   * confirm_del_acct_book_q and confirm_del_acct_q spell out 'yes' inside their own sentences,
   * independently of this field. Translating this word alone leaves those messages still asking
   * for the English one.
   */
  public String confirm_yes = "yes";
  public String confirmed_balance = "Confirmed Balance";
  public String conn_state_authorising = "Authorizing";
  public String conn_state_connected = "Connected";
  public String conn_state_connecting = "Connecting";
  public String conn_state_disconnected = "Not connected";
  public String console_window = "Console Window";
  public String console_window_title = "Console Messages";
  /**
   * Named with a leading underscore because continue is a Java keyword and cannot be a field name;
   * the replacements table maps the key "continue" here. _new and _default follow the same rule
   * for the keys "new" and "default".
   */
  public String _continue = "Continue";
  public String copied = "Copied";
  public String copy_of = "Copy of";
  public String copy_to_clipboard = "Copy to Clipboard";
  public String copy_to_clipboard_excel_with_bom = "Copy to Clipboard (Encoded for Excel)";
  public String copyright = "";
  public String corp_bond = "Corporate";
  public String cost_basis = "Cost Basis";
  public String cost_basis_invalid = "Cost Basis Invalid";
  public String cost_per_share = "Cost/Share";
  public String country = "Country";
  public String create = "Create";
  public String create_acct = "Create Account";
  public String create_cat = "Create Category";
  public String create_init_tfr = "Would you like transfer the amount of this loan into an account?";
  public String create_loan_rem = "Would you like to create a reminder for your loan payment at this time?";
  public String create_new_file = "Create New File";
  public String create_new_file_expl = "Click this button to create a new set of accounts.  The accounts can then be customized to your needs.";
  public String create_reminder = "Payment Reminder...";
  public String create_sec = "Create Security";
  public String create_txn_tag = "Create Transaction Tag";
  public String create_txn_tag_msg = "Please enter the new tag name";
  public String create_watch_list = "Create Watch List";
  public String credit_amount = "Credit Amount";
  public String credit_limit = "Credit Limit";
  public String credit_remaining = "Credit Remaining";
  public String crypto_level = "Encryption Level";
  public String cumulative = "Cumulative";
  public String curr_del = "Remove";
  public String curr_hist_download = "Download";
  public String curr_hist_title = "Currency/Security History";
  public String curr_new = "New";
  public String curr_splits = "Splits";
  public String curr_type_curr = "Currency";
  public String curr_type_sec = "Security";
  public String currencies = "Currencies";
  public String currency = "Currency";
  public String currency_id = "Currency ID";
  public String currency_id_exists_msg = "A currency type with that ID already exists";
  public String currency_name = "Currency Name";
  public String currency_num_decimal_points = "Max. Decimal Places";
  public String currency_prefix = "Value Prefix";
  public String currency_rate = "Exchange Rate";
  public String currency_suffix = "Value Suffix";
  public String currency_ticker = "Ticker Symbol";
  public String currency_type = "Currency Type";
  public String current_period = "Current Period";
  public String custom = "Custom";
  public String custom_date = "Custom dates";
  public String customer_id_num = "Customer ID";
  public String customize_theme = "Customize...";
  public String cutoff_date = "Archive Transactions Before";
  public String data_folder = "Data folder";
  public String date_due = "Date Due";
  public String date_fmt = "Date Format";
  public String date_format = "Date Format";
  public String day = "Day";
  /**
   * All day headers are packed into one seven-character string rather than seven fields, so a
   * translation replaces the whole row in one value. The three-letter mon_s, sun_s and the other
   * *_s day fields are separate entries.
   */
  public String day_headers = "SMTWRFS";
  public String days_to_sync = "Days to Sync";
  public String db_blank = "Hide Status Graph";
  public String db_budget_status = "Show Budget Status";
  public String db_networth = "Show Net Worth Graph";
  public String debit_amount = "Debit Amount";
  public String debt_payment_clearedbal = "Cleared Balance";
  public String debt_payment_currentbal = "Current Balance";
  public String debt_payment_fixed = "Fixed";
  public String debt_payment_pctclearedbal = "% of Cleared Balance";
  public String debt_payment_pctcurrentbal = "% of Current Balance";
  public String december = "December";
  public String decimal_char = "Decimal Character";
  public String decimal_point = "Decimal Point";
  public String decimal_point_comma = "Comma (,)";
  public String decimal_point_dot = "Period (.)";
  public String decrease = "Decrease";
  public String _default = "Default";
  /**
   * A list packed into one value with '|' between names, sixteen in the English text. A translated
   * name cannot contain '|' without changing how many names the value holds.
   */
  public String default_account_book_names = "Personal Finances|Business Finances|My Finances|My Money|Moolah|Personal Accounts|Pirate Treasure|Business Accounts|All My Money|My Bank Stuff|My Wealth|Personal Wealth|The Green Stuff|Cash Hoards|Offshore Books|Jason Bourne's Safety Deposit Details";
  /**
   * A file name rather than a sentence, so a dictionary entry for this key changes the default
   * archive file name itself.
   */
  public String default_archive_file = "mdarchive.md";
  public String default_browser = "Default Browser";
  public String default_category = "Default Category";
  /**
   * Holds a three-letter currency code, not prose, so a dictionary entry for this key changes the
   * default currency code rather than a label.
   */
  public String default_currency = "USD";
  public String default_new_budget_name = "Budget";
  /**
   * The doubled backslashes make the value contain a backslash followed by t between entries, not
   * tab characters. encodeStringValue writes exactly this form when a dictionary value holds a
   * literal backslash followed by t.
   */
  public String deflt_chknum_list = "CkCrd\\tDep\\tTrn\\tATM";
  public String del_msg = "Delete Message";
  public String del_reminder_ques = "Are you sure you want to delete this reminder?";
  public String del_reminders_q = "Are you sure you want to delete {num_reminders} reminders?";
  public String del_sec_txt = "Please select the security that you would like to remove";
  public String del_sec_win = "Remove Security";
  public String del_sel_txns = "Delete";
  public String del_splits = "Delete Splits";
  public String delete = "Delete";
  public String delete___ = "Delete...";
  public String delete_acct___ = "Delete Account...";
  public String delete_attachment_message = "Are you sure you'd like to delete the selected attachment?";
  public String delete_attachment_title = "Delete Attachment";
  public String delete_book___ = "Delete...";
  public String delete_budget_q = "Are you sure you want to delete the selected budget?";
  public String delete_mem_report_q = "Are you sure you want to delete this memorized report?";
  public String delete_mem_graph_q = "Are you sure you want to delete this memorized graph?";
  public String delete_split = "Delete Split";
  public String delete_txn = "Delete";
  /**
   * Token names differ from message to message: {num_txns} here, {num_reminders} in
   * del_reminders_q, {num} in the undo and redo labels, {n} in downloaded_n_txns_for_acct. Each
   * translation must keep the exact token of its own field.
   */
  public String delete_txns_q = "Delete {num_txns} currently selected transaction(s)?";
  public String des_crypto_option = "56-bit DES (Legacy)";
  public String desc = "Description";
  public String desc_memo_same_line = "Show memo on same line as transaction";
  public String destination_of_funds = "Destination";
  public String did_save_data = "Finished saving data";
  public String diff_bet_expenses_income = "Difference between expenses and income";
  public String disagree = "I Decline";
  public String div_inc = "Dividend Income";
  public String dividend = "Dividend";
  public String dling_fi_list = "Downloading List... Please Wait";
  public String dling_from = "Downloading from";
  public String dling_module = "Downloading Extension...";
  public String dling_versions = "Downloading version and extension information";
  public String done = "Done";
  public String dont_adjust_rate = "Don't automatically adjust rates or prices";
  public String dont_bother = "Please don't bother me with this notice anymore";
  public String dont_repeat = "Don't repeat";
  public String down = "Down";
  public String download = "Download";
  public String download___ = "Download...";
  public String download_ext_error = "There was a problem downloading the extension";
  public String download_sync_reset_msg = "The synchronization date used for downloading transactions in this account has been reset";
  public String download_txns_for_acct = "Download {acct} Transactions";
  /**
   * Count wording is split into separate fields for zero, one and n rather than built from a
   * number: downloaded_zero_txns_for_acct, downloaded_one_txn_for_acct and this one, which alone
   * carries {n}. All three carry {acct}.
   */
  public String downloaded_n_txns_for_acct = "Downloaded {n} transactions for {acct}";
  public String downloaded_one_txn_for_acct = "Downloaded one transaction for {acct}";
  public String downloaded_zero_txns_for_acct = "Downloaded zero transactions for {acct}";
  public String downloading_acct_x = "Downloading {acctname}";
  public String downloading_all_done = "Downloading for all accounts complete.";
  public String downloading_extension_list = "Downloading Extension List...";
  public String dropbox = "Dropbox";
  public String dropbox_auth_err = "Authorization Error";
  public String dropbox_auth_msg = "Pelnovia will open a web page where you can authorize Pelnovia to sync using your Dropbox account.";
  public String dropbox_auth_wait_msg = "Waiting for authorization...";
  public String dropbox_authorize = "Authorize";
  public String dropbox_connect = "Connect";
  public String dropbox_disconnect = "Disconnect";
  public String dropbox_login = "Authorize with Dropbox";
  public String dropbox_syncing = "Dropbox Syncing";
  public String dropboxapi_sync_instructions = "Sync by connecting to your Dropbox account. Pelnovia will communicate with the Dropbox service if you authorise it to access your files.";
  public String dropboxfolder_sync_instructions = "Sync using the Dropbox folder on this computer. This will allow Pelnovia to process synced data even if you're not connected to the Internet at the time.";
  public String duplicate_chknum = "Duplicate Check Number";
  public String duplicate_txn = "Duplicate Transaction";
  public String edit = "Edit";
  public String edit___ = "Edit...";
  public String edit_acct___ = "Edit Account...";
  public String edit_budget_win_title = "Edit Budget";
  public String edit_copy = "Copy";
  public String edit_currencies___ = "Currencies/Exchange Rates...";
  public String edit_currency_win_title = "Currencies";
  public String edit_custom_filter = "Edit Custom Filter";
  public String edit_cut = "Cut";
  public String edit_history = "Edit History...";
  public String edit_lots = "Edit Lots";
  public String edit_paste = "Paste";
  public String edit_payee_title = "Edit Online Payee";
  public String edit_payment = "Modify Payment";
  public String edit_payment_title = "Edit Online Payment";
  public String edit_reminders_win_title = "Edit Reminders";
  public String edit_script = "Edit Script";
  public String edit_securities___ = "Edit Securities";
  public String edit_securities_win_title = "Edit Securities";
  public String edit_select_all = "Select All";
  public String edit_them_overwrite_warning = "Note: changing these settings will overwrite your customized theme";
  public String edit_theme = "Customize Theme";
  public String edit_txn = "Edit Transaction";
  public String edit_txn_tag = "Edit Transaction Tag";
  public String edit_txn_tag_msg = "Please enter the new tag name";
  public String edit_txn_tag_prompt = "Transaction Tag";
  public String edit_txn_tags = "Edit Transaction Tags";
  public String edited_txn = "Current Transaction";
  public String edited_txn_description = "Confirm the transaction as it appears in the register.";
  public String editlist_error = "Please ensure all items in the list have unique names before proceeding. Blank names are not allowed.";
  public String editlist_inuse_msg = "The selected item is in use and could not be deleted.";
  /**
   * A format pattern with one %s: String.format(editlist_prompt_fmt, "Payee") gives "Edit selected
   * Payee". A translation must keep a single %s, and a literal percent sign in it would need to be
   * written %%.
   */
  public String editlist_prompt_fmt = "Edit selected %s";
  public String editlist_title = "Edit List";
  public String email = "Email";
  public String email_address = "E-mail Address";
  public String empty_currency_id_msg = "You must enter the currency ID";
  public String encrypt_desc = "To set a master password, select the check box below and enter a pass phrase.  This phrase will be requested when opening the file. Once you set a master password, you will also have the option to save your online banking passwords in your file.\n\nIf you forget your pass phrase, there is no way to decrypt your data! It is not possible to recover a forgotten pass phrase, so please use this feature carefully.";
  public String encrypt_file = "Set Master Password";
  public String encrypt_not_available = "Sorry, it is not possible to encrypt your data at this time.  This is probably because the encryption support was not installed along with Pelnovia.\n\nIf this is a problem, please contact support@vendor.example to resolve the issue.";
  public String encryption___ = "Passwords...";
  public String encryption_error = "Invalid password or other decryption error";
  public String enter_bp_acct_num = "Enter your account number with the payee";
  public String enter_budget_name = "Please enter a new name for this budget";
  public String enter_graph_name = "Please enter a name for this graph";
  public String enter_license_key = "Enter License";
  public String enter_passwd = "Please Enter Your Password";
  public String enter_passwd_desc = "Enter the password to decrypt this file";
  public String enter_rpt_name = "Please enter a name for this report";
  public String err_bad_mod_sig = "Invalid or missing signature on extension";
  public String err_copy_report_clipboard = "Error copying report to clipboard";
  public String err_internal = "Internal Error";
  public String err_save_graph = "Error saving graph";
  public String err_save_report = "Error saving report";
  public String err_unknown = "Unknown Error";
  public String error = "Error";
  /**
   * Ends with ": " so a detail can follow directly; save_graph_err and online_error_code end the
   * same way.
   */
  public String error_backing_up_file = "Unable to save backup: ";
  public String error_checking_version = "Error checking version";
  public String error_creating_file = "Sorry, there was a problem creating the file";
  public String error_desc = "Error Description";
  public String error_getting_ext_list = "Error retrieving the extension list";
  public String error_loading_ext_file = "There was an error loading the extension file";
  public String error_loading_module = "Error loading extension";
  public String error_loading_msg = "There was an error loading your data";
  public String error_loading_title = "Error loading data";
  public String error_module_name = "There was an error loading the extension. You may need to rename the MXT file you downloaded to remove any version numbers. Please try again after renaming the file. If you need support, please contact us at support@vendor.example.";
  public String error_opening_file = "There was an error loading your file. Please contact support at support@vendor.example for further assistance.";
  public String error_saving_currency_data = "Error saving currency data";
  public String error_saving_file = "Error saving file";
  public String error_saving_theme = "There was an error saving the theme file";
  public String export___ = "Export...";
  public String export_done = "Export completed successfully";
  public String exporting_file = "Exporting file";
  public String file = "File";
  public String fiscal_year_to_date = "Fiscal year to date";
  public String graph = "Graph";
  public String graph_groupby_day = "Group by Day";
  public String graph_groupby_fquarter = "Group by Fiscal Quarter";
  public String graph_groupby_fyear = "Group by Fiscal Year";
  public String graph_groupby_month = "Group by Month";
  public String graph_groupby_none = "Don't Group";
  public String graph_groupby_quarter = "Group by Quarter";
  public String graph_groupby_week = "Group by Week";
  public String graph_groupby_year = "Group by Year";
  public String help = "Help";
  public String help_support_site = "Visit Support Site";
  public String home_asset_balances = "Asset Balances";
  public String home_bank_balances = "Bank Account Balances";
  public String home_cc_balances = "Credit Card Balances";
  public String home_invst_balances = "Investment Balances";
  public String home_liability_balances = "Liability Balances";
  public String home_loan_balances = "Loan Balances";
  public String home_page = "Home Page";
  public String import_done = "Import finished";
  public String import_error = "Import Error";
  public String item_not_found = "Item not found";
  public String last_12_months = "Last 12 months";
  public String last_1_day = "Last 1 day";
  public String last_30_days = "Last 30 days";
  public String last_365_days = "Last 365 days";
  public String last_fiscal_quarter = "Last Fiscal Quarter";
  public String last_fiscal_year = "Last Fiscal Year";
  public String last_month = "Last month";
  public String last_quarter = "Last quarter";
  public String last_week = "Last week";
  public String last_year = "Last year";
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
	 * The match_type_* labels are short and in capitals. match_type_duplicate reads "SAME" and
	 * match_type_similar reads "CATEGORIZE", so the field name does not give the displayed word.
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
	public String n_unconfirmed_txns = "{count} Unconfirmed Transactions";
	public String name = "Name";
	public String nasdaq = "NASDAQ";
	public String net_worth = "Net Worth";
	public String netsync = "Download Information";
	public String netsync_at_startup = "Download Exchange Rates at Startup";
	public String netsync_wait = "Downloading exchange rates";
	public String network_error = "There was an error communicating with the server.  This could be the result of a network problem, or the server may be offline or not responding.  Please try the operation again later.";
	/**
	 * _new is the field for the key "new", renamed through the replacements table because new is a
	 * Java keyword. new___ further down comes from the key "new..." with each dot turned into an
	 * underscore.
	 */
	public String _new = "New";
	public String new___ = "New...";
	public String new_account = "New Account";
	public String new_account_book = "New Account Set";
	public String new_account_name = "New Account";
	public String new_account_url_text = "Enter the web address you use to download OFX/QFX/QIF files for this account.\nThis information will be stored in the settings for this account.";
	public String new_account_url_title = "Enter Website";
	public String new_acct___ = "New Account...";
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
	 * A classpath resource path, not display text, matched by its final digit with new_file_desc0
	 * and new_file_type0, as new_file_contents1 is with the 1 fields. Because it is an ordinary
	 * field, a dictionary entry for this key replaces the path it holds.
	 */
	public String new_file_contents0 = "/com/pelnovia/apps/md/view/resources/default_home.accts";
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
	/**
	 * ofx_acct_type_lineofcredit and ofx_acct_type_loc hold the same label. As separate fields,
	 * both need entries in a dictionary for the label to be translated wherever either is read.
	 */
	public String ofx_acct_type_cc = "Credit Card";
	public String ofx_acct_type_checking = "Checking";
	public String ofx_acct_type_lineofcredit = "Line of Credit";
	public String ofx_acct_type_loc = "Line of Credit";
	public String ofx_acct_type_moneymkt = "Money Market";
	public String ofx_acct_type_savings = "Savings";
	public String ofx_app_id = "OFX Application ID";
	public String ofx_app_version = "OFX App Version";
	/**
	 * Three fragments around two numbers, with the spacing carried by the pieces. Read with 4 and
	 * 32 between them they give "Your password must be between 4 and 32 characters"; the third
	 * piece has no final period.
	 */
	public String ofx_bad_pin1 = "Your password must be between ";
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
	 * One <html> block using <b> and self-closed <br /> tags, with two spaces after each period.
	 * The value is stored as given, so a translation has to keep the tags balanced itself.
	 */
	public String ofx_manual_setup_html = "<html><b>WARNING: Advanced setup can cause connection problems if the incorrect settings are applied.  Please only use this form if specifically requested by a Pelnovia customer support person.  If you need assistance, please email us at support@vendor.example</b><br /><br />Enter the information for the OFX connection.  Make absolutely sure that the URL is the actual URL for your financial institution's OFX server.  If an error is made in this field, it could compromise the security of your account.</html>";
	public String ofx_newpass = "New Password";
	public String ofx_newpass2 = "Confirm";
	public String ofx_olbanking = "Online Banking";
	public String ofx_oldpass = "Current Password";
	public String ofx_pin_mismatch = "You entered two passwords that do not match";
	public String ofx_realm = "Signon Realm";
	/**
	 * Ends with "\n" after the last sentence, so the stored text finishes with a line break.
	 */
	public String ofx_signup_done = "Pelnovia now has most of the information needed to connect to your financial institution for this account.  Click the 'Finish' button below to complete the process.\n";
	public String ofx_signup_needs_pin_chg = "Your financial institution requires that you change your password before accessing your accounts.";
	public String ofx_userid = "User ID";
	public String ofx_win_title = "Online Account Access";
	public String ok = "OK";
	public String ol_avail_bal = "Available Balance";
	public String ol_ledger_bal = "Ledger Balance";
	/**
	 * {matched_desc} and {matched_cat} sit inside single quotes, so the quotes are literal text
	 * around each substituted value. Other olb_* messages below add {matched_date} and {orig_desc}
	 * in the same style.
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
	public String olb_disconnect_q = "Are you sure you want to disable online\nbanking for this account?";
	/**
	 * olb_enroll_msg1 and olb_enroll_web break their own lines with "\n" at fixed points. A
	 * translation that changes sentence length should move the breaks as well, since nothing here
	 * re-wraps the text.
	 */
	public String olb_enroll_msg1 = "To enroll in online financial services, please contact\nyour bank using the information below.  Once you have received\nyour user ID and password, click the 'Next' button to continue.";
	public String olb_enroll_web = "To enroll in online financial services, please open the\nURL below in your web browser.  Once you have received\nyour user ID and password, click on the 'Next' button\nto continue.";
	public String olb_exact_match = "Exact Match";
	public String olb_fi_addr = "Address";
	public String olb_fi_citystate = "City, State";
	public String olb_fi_ctry = "Country";
	public String olb_fi_cust_svc_phone = "Customer Service Phone";
	public String olb_fi_dateup = "Last Updated";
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
	/**
	 * olb_match_option and olb_matched_option hold identical text. They are two fields, so a
	 * dictionary must set each one to translate both.
	 */
	public String olb_match_option = "Merge '{orig_desc}' with '{matched_desc}' and category '{matched_cat}' on {matched_date}";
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
	 * Ends with ": " so a date can follow it directly; like the other trailing-colon messages, the
	 * space after the colon has to stay in a translation.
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
	public String online_connect_to = "Connect To: ";
	public String online_connections = "Connections";
	public String online_downloading_txns = "Downloading Transactions...";
	/**
	 * The online_error_* lines end with ": " or "means " so reported text can follow directly.
	 * Dropping the trailing space joins the label to whatever follows it.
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
	 * Three tokens, {orig_date}, {orig_desc} and {orig_memo}, each after its own label word and
	 * separated from the next label by two spaces.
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
	 * A format pattern with three %s slots making one three-cell table row, so String.format needs
	 * at least three arguments. Unlike budgetAmountTip_format its cells have no padding spaces or
	 * alignment attributes.
	 */
	public String outOfDateTip_format = "<tr><td>%s</td><td>%s</td><td>%s</td></tr>";
	public String outbox = "Outbox";
	public String outgoing_olp = "Outgoing Online Payments";
	public String over_mnemonic = "V";
	public String over_text = "Over";
	public String overdue = "Overdue";
	public String overdue_items = "Overdue Items";
	public String overwrite_theme_conf_text = "Customizing this theme will overwrite the settings in the existing custom theme with those from {theme}";
	public String overwrite_theme_conf_title = "Overwrite Custom Theme";
    /**
     * p_b_destroy_msg1 and p_b_destroy_msg2 surround a count and carry no spaces at their edges,
     * so "Keep no more than", 5 and "backup file(s)" need spacing from outside these values.
     */
    public String p_b_destroy_msg1      = "Keep no more than";
    public String p_b_destroy_msg2      = "backup file(s)";
    public String p_b_destroy_u         = "Infinity";
    public String p_bkup_daily          = "Save backup daily";
    /**
     * p_bkup_es and p_bkup_esp hold the same English text as separate fields, so each needs its
     * own dictionary entry.
     */
    public String p_bkup_es             = "Save a backup every time you save";
    public String p_bkup_esp            = "Save a backup every time you save";
    public String p_bkup_first_open     = "Create new backup only once per day";
    public String p_bkup_no             = "Do not perform backups";
    public String p_bkup_s_l            = "Separate backup folder";
    public String  p_total = "Period Total";
    /**
     * Ends with ": " so a page number can follow directly after the trailing space.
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
  * Five fragments around four values, with the spacing carried by the fragments. With 3, 6, A and
  * B between them they read: If you plan on keeping this loan for more than 3 years and 6 months,
  * then you will be better off with A, otherwise your best choice is B.
  */
 public  String pnts_vs_rate_advice0 = "If you plan on keeping this loan for more than ";
    public String  pnts_vs_rate_advice1 = " years and ";
    public String  pnts_vs_rate_advice2 = " months, then you will be better off with ";
    public String  pnts_vs_rate_advice3 = ", otherwise your best choice is ";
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
    /**
     * The printadj_* entries are captions, most in X and Y pairs. Stub and non-stub positions are
     * separate fields even where captions look alike, such as printadj_accountX "Stub: Account X"
     * and printadj_stub_acct_x "Stub Account X".
     */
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
      * printchk_first_err_error1 holds a "\n" line break and error3 is empty, so with 101 and 150
      * between the pieces the text is "Error:  The check number must be", a line break, then
      * "between 101 and 150", ending right after the second number.
      */
     public String printchk_first_err_error1 = "Error:  The check number must be\nbetween ";
    public String  printchk_first_err_error2 = " and ";
    public String  printchk_first_err_error3 = "";
     public String printchk_first_err_num = "First Incorrectly Printed Check";
    /**
     * text1 to text3 surround two check numbers with the spaces inside the fragments: with 101 and
     * 104 they read "If checks 101 through 104 printed correctly, click OK to continue.", followed
     * by the rest of text3.
     */
    public String  printchk_first_err_text1 = "If checks ";
    public String  printchk_first_err_text2 = " through ";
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
      * r_auto_commit_1 ends and r_auto_commit_2 begins with a space, so a number goes between
      * them: with 3 they read "Auto-commit 3 days before scheduled".
      */
     public String r_auto_commit_1 = "Auto-commit ";
     public String r_auto_commit_2 = " days before scheduled";
     public String r_b_ack = "Acknowledge";
    public String r_b_defer = "Defer Reminder";
    public String r_b_description1 = "Backup File";
    public String r_b_description2 = "Autosave File";
     /**
      * r_b_msg1 and r_b_msg2 frame a file name with no edge spaces: "The file", the name, then "is
      * corrupt or missing.  ...", so spacing around the name comes from outside these values.
      */
     public String r_b_msg1 = "The file";
     public String r_b_msg2 = "is corrupt or missing.  It can be restored from a backup.  Please select one from the following.";
    public String r_b_title = "Restore Backup";
    public String r_daily = "Daily";
    public String r_desc = "Description";
     /**
      * Unlike r_auto_commit_*, r_e_1 and r_e_2 carry no edge spaces, so "Repeat every", a number
      * and "days" need spacing from outside these values.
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
      * One ordinal label per day of the month, r_m_1 to r_m_31, each a separate key. The English
      * suffixes st, nd, rd and th are written into each value, so a language with other ordinal
      * rules can change them one by one.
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
     public String r_new_b = "New General Reminder";
     public String r_new_t = "New Transaction Reminder";
     /**
      * The double asterisks are literal characters in the value for both r_no_overdue and
      * r_no_upcoming; this class treats them as plain text.
      */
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
     /**
      * r_w holds the lead-in; the seven r_w_* choices below each end in "...", which is part of
      * the stored text.
      */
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
    public String  reconcile_win_title = "Reconcile Account";

    public String reconciling = "Reconciling";
    public String record_next_occurrence = "Record Next Occurrence ({date})";
    public String  record_txn = "Record";
    public String  redLabel                                                = "R";
    public String redo_add_item                                            = "Redo New Item";
    /**
     * Each redo_* label has an undo_* twin with the same token. The plural forms carry {num} and
     * the singular forms none, so a count appears only through the plural fields.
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
     * These suffixes are appended text: report_other_suffix starts with a hyphen and no space,
     * while report_total_suffix starts with a space and a hyphen, so a name joined to each reads
     * "Name-Other" and "Name - TOTAL".
     */
    public String  report_other_suffix = "-Other";

     /**
      * {pagenum} and {numpages} are two tokens in one sentence; a translation may reorder them as
      * long as both stay spelled exactly as shown.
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
    /**
     * reports_ext_note and report_ext_note are separate keys whose names differ by one letter.
     * report_ext_note ends with "Report generator:" and no trailing space, so anything appended
     * follows the colon directly.
     */
    public String reports_ext_note = "Reports and graphs are produced by the reports extension, which is not part of this program. Listed here are the built-in and memorized reports and graphs with their stored settings.";
    public String report_ext_note = "This is produced by the reports extension, which is not part of this program: install the reports extension to produce it. Its stored settings are shown above. Report generator:";

    public String req_field = "* Required Fields";

    public String reset = "Reset";

    public String resource_error = "Error viewing URL";

    public String restore_button = "Restore from Backup";

    /**
     * {acct_set_name} appears twice, once in each sentence, and the button name "Restore" is
     * quoted with escaped double quotes inside the Java literal.
     */
    public String restore_message = "The account set '{acct_set_name}' is corrupt or missing.  The backups for account set '{acct_set_name}' are listed below.  Selecting a backup from the list and clicking the \"Restore\" button will restore the state of your accounts as of the specified date and time.";

    public String restore_settings_on_startup = "Restore Settings at Startup";

    public String left_panels ="Left Panels";
    public String right_panels ="Right Panels";

    /**
     * Unlike bad_field_*, these three pieces have no spaces at their edges and the last is empty,
     * so with 101 and 120 the words are "Missing checks", "through" and nothing after the second
     * number; spacing comes from outside these values.
     */
    public String rpt_mischcks_0                                               = "Missing checks";
    public String rpt_mischcks_1                                               = "through";

    public String rpt_mischcks_2                                               = "";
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
  public String save_graph_err = "Unable to save graph: ";
  public String save_txn_changes_q = "Save changes to transaction?";
  public String save_txn_title = "Save Transaction?";
  public String saving_file = "Saving file";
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
   * Has spaces on both sides so it can sit between two numbers, as in 2 for 1.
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
  /**
   * The selector_* button captions carry their arrow characters (>, >>, <, <<) inside the text, so
   * a translation keeps or changes the arrows along with the words.
   */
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
   * Two %s slots, long-term first and short-term second. Plain %s slots take arguments left to
   * right, so a translation that wants the other order has to use explicit indices such as %2$s
   * and %1$s; shares_gains_total_fmt works the same way.
   */
  public String shares_available_fmt = "All shares: LT = %s  ST = %s";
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
  public String split_acct_conflict = "Error:  Split transactions cannot be assigned to the\nsame account as the parent transaction.";
  public String split_label = "- split -";
  /**
   * split_label1 and split_label2 wrap a count with the spaces inside them: with 3 they read "- 3
   * splits - ". split_label is the fixed form with no count.
   */
  public String split_label1 = "- ";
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
   * srch_range0 to srch_range2 frame two values with no edge spaces and an empty last piece,
   * giving "Between", a value, "and", a value.
   */
  public String srch_range0 = "Between";
  public String srch_range1 = "and";
  public String srch_range2 = "";
  public String srch_use_tax_date = "Use Tax Date";
  public String stacked = "Stacked";
  public String standard = "Standard";
  public String start_bal = "Initial Balance";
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
   * Uses <html> with <br/> at fixed points to break its lines; sync_enter_pass_msg and
   * sync_here_is_your_passwd are also wrapped in <html> but have no breaks.
   */
  public String sync_change_pass_msg = "<html>The password used to encrypt your data when syncing is shown <br/>below. Please note that changing this password will require disconnecting<br/>and re-syncing Pelnovia on all devices that sync with this file.</html>";
  public String sync_enc_pass = "Encryption Password";
  public String sync_enter_pass_msg = "<html>Please enter a password that will be used to encrypt your data.</html>";
  public String sync_enter_pass_title = "Sync Encryption Password";
  public String sync_error_secondary_with_no_sync_method = "Error: no sync method on a secondary node";
  public String sync_here_is_your_passwd = "<html>Below is the password used to encrypt your data when syncing over dropbox</html>";
  public String sync_method = "Sync Method";
  public String sync_method_dropbox_api = "Dropbox Connection";
  public String sync_method_dropbox_folder = "Dropbox Folder";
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
  public String tab_delimited = "Tab-delimited text";
  /**
   * The table_column_* headings repeat text from other fields; "Payment" appears in
   * table_column_cc_pmt, table_column_debit and txn_debit. Each is separate, so translating one
   * heading does not change the others.
   */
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
  /**
   * theme_name_mac_dark_mode and theme_name_dark both read "Dark" in English. They are distinct
   * fields, so a translation may keep them identical or tell them apart.
   */
  public String theme_name_classic = "Classic";
  public String theme_name_custom = "Custom";
  public String theme_name_default = "Default";
  public String theme_name_high_contrast = "High Contrast";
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
   * txn_date_match_window_0 and _1 frame a day count with no edge spaces: "Only match downloaded
   * transactions when they are at most", a number, then "days apart".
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
   * Ends with "at " and nothing after it, so the stored text reads as unfinished until something
   * is appended after the trailing space.
   */
  public String txn_limit_info_msg = "This is a preview of Pelnovia, limited to 100 manually entered transactions. For unlimited use of Pelnovia, it is necessary to purchase a license. To purchase a license, please visit the Pelnovia web site at ";
  public String txn_limit_msg2 = "This is a preview of Pelnovia, limited to 100 manually entered transactions.  To remove this limit you will need to purchase a license.";
  public String txn_memo = "Memo";
  public String txn_numsplits = "# of Splits";
  public String txn_originally = "Originally";
  public String txn_payee = "Payee";
  public String txn_rate = "Rate";
  public String txn_split_error_a = "Error: Split didn't exist but already had an ID!!!";

    // UI strings rendered in dialogs, wizards, and status labels.
    public String txn_tax_date = "Tax Date";
    public String type = "Type";
    public String unable_to_read_file = "Error: Cannot read file";
    public String unable_to_set_laf = "Sorry, The chosen look and feel is not available on this platform";
    public String unable_to_update_passphrase = "There was an error saving the updated passphrase";
    public String unclear_all = "Unmark All";
    public String uncleared = "Uncleared";
    public String unconfirmed_total = "Unconfirmed Total";
    public String unconfirmed_txns = "Unconfirmed Transactions";
    public String under_mnemonic = "U";
    public String under_text = "Under";
    public String undo_add_item = "Undo New Item";
    public String undo_add_items = "Undo New {num} Items";
    public String undo_add_txn = "Undo New Transaction";
    public String undo_add_txns = "Undo New {num} Transactions";
    public String undo_del_item = "Undo Delete Item";
    public String undo_del_items = "Undo Delete {num} items";
    public String undo_del_txn = "Undo Delete Transaction";
    public String undo_del_txns = "Undo Delete {num} Transactions";
    public String undo_mod_item = "Undo Modify Item";
    public String undo_mod_items = "Undo Modify {num} Items";
    public String undo_mod_txn = "Undo Modify Transaction";
    public String undo_mod_txns = "Undo Modify {num} Transactions";
    public String unknown = "Unknown";
    public String unknown_file_type = "Unknown file type";
    public String unknown_txn_correction = "Your financial institution specified an operation that\nPelnovia does not understand: ";
    public String unknown_txn_type = "Error:  Got transaction of unknown type";
    public String unmerge_txn = "Unmerge";
    public String unmerge_txn_desc = "The selected transaction was merged with a downloaded transaction.  Use this button if the downloaded transaction was erroneously merged with the transaction in the register.";
    public String unmerge_txns_desc = "One or more of the selected transactions were merged with downloaded transactions.  Use this button if the downloaded transactions were erroneously merged with the transactions in the register.";
    public String unregistered = "Unregistered";
    public String unsigned_ext_uninstall = "Uninstall";
    /**
     * {name} sits inside single quotes, which are literal text; nothing in this class fills the
     * token.
     */
    public String unsigned_ext_warning_short = "The extension '{name}' is not verified and should be considered unsafe";
    public String untitled = "Untitled";
    public String up = "Up";
    public String upcoming = "Upcoming";
    public String upcoming_items = "Upcoming Items";
    public String upcoming_pmt = "Upcoming Payment";
    public String update = "Update";
    public String update_all = "Update All";
    public String update_ext_msg = "Please confirm that you would like to install this extension";
    public String update_from = "Update from";
    public String update_graph_tip = "Update existing memorized graph";
    public String update_report_tip = "Update existing memorized report";
    public String updateable_extensions = "Updates";
    public String upgrade_win_title = "Upgrade Data";
    public String upgrading_data___ = "Upgrading data from old version...";
    public String url = "URL";
    public String use_bank_clearance_dates = "Use Bank Dates for Merged Transactions";
    public String use_proxy = "Use Proxy";
    public String use_tax_related = "Only Tax Related";
    public String use_vat = "Use VAT/GST";
    public String username = "User Name";
    public String vat_acct = "VAT/GST account";
    public String vat_config_exp = "To enter the GST/VAT rates select the account(s) for which taxes apply on the left side.  Enter the tax rate in the column to the right of that account.  Also select an expense account/category where the taxes will be assigned.";
    public String vat_pct = "Tax rate (%)";
    public String vat_txns_editor = "VAT/GST Transactions";
    public String vat_txns_exp = "Listed below are all of the transaction in the selected account that apply to VAT/GST-enabled categories.  Click in the Tax Rate (%) or VAT/GST Account columns to override the default tax rate and category for each transaction.";
    public String vendor = "Vendor";
    public String vendor_url = "Vendor Web Site";
    public String version = "Version";
    public String view = "View";
    public String voucher_checks = "Voucher Checks";
    public String waiting_for_authorization = "Waiting for Authorization";
    public String warning = "Warning";
    public String warning_mnemonic = "W";
    public String warning_text = "Warning";
    public String web_browser = "Browser";
    public String web_view = "Web Page";
    public String wed_s = "Wed";
    public String week = "Week";
    public String welcome_create_file = "Create a new account set";
    public String welcome_create_file_desc = "Start building a set of accounts, budgets, transactions and reminders";
    public String welcome_get_help = "Get help with using Pelnovia";
    public String welcome_get_help_desc = "Visit The Infinite Kind's support site to get help using Pelnovia or trade tips with other customers";
    public String welcome_import_file = "Import new account set";
    public String welcome_import_file_desc = "Transfer accounts, transactions and securities from a QIF or Pelnovia file";
    public String welcome_import_qem = "Migrate from Quicken Essentials";
    public String welcome_import_qem_desc = "Automatically migrate your accounts and transactions from an existing Quicken Essentials for Mac data file";
    public String welcome_subscribe = "Subscribe to newsletter";
    public String welcome_subscribe_desc = "Register to receive infrequent updates related to Pelnovia and other products from The Infinite Kind Limited";
    public String welcome_to_xxx = "Welcome to {appname}";
    public String welcome_version = "Version {version}";
    public String will_process = "Will Process";
    public String window = "Window";
    public String window_menu = "Window";
    public String windows_laf = "Windows";
    public String wrong_encryption_password_or_data_version = "Incorrect passphrase.  Please try again";
    public String xtnsns = "Extensions";
    public String year = "Year";
    public String year_to_date = "Year to date";
    public String yes = "Yes";
    public String yes_emails = "Yes, I would like to receive information emails";
    public String zero_bal_asof_tip = "Account has a zero balance as of the given date.";
    public String zero_bal_preview_clear_tip = "Remove special markings on accounts";
    public String zero_bal_preview_tip = "Mark accounts in list that have a zero balance";
    public String zero_bond = "Zero-Coupon";
    public String zero_value = "One of the fields contains an invalid number.  All fields must contain positive numbers.";
    public String zip = "Postal Code";
    public String outgoing = "Outgoing";
    public String incoming = "Incoming";
    public String filter_label = "Filters";
    /**
     * {x} is the only token, preceded by "Showing: " in the same value; filter_has_tag likewise
     * wraps {tag} in single quotes.
     */
    public String filter_txns_x_label = "Showing: {x}";
    public String filter_has_tag = "Contains Tag '{tag}'";
    public String create_extension = "Create Extension";
    public String checknums_recents = "Recent Entries";
    public String checknums_recents_none = "Don't include";
    public String checknums_recents_from_account = "Include from same account";
    public String checknums_recents_all = "Include from all accounts";
    public String checknums_recents_max = "Max Entries";
    public String set_as_default = "Save as Default";
    public String reset_to_default = "Reset to Default";
    public String edit_list = "Edit List...";
    public String check_num_settings = "Items in the list below will appear, along with check numbers from any recent transactions, in the Check Number popup when editing a transaction";
    public String check_num_settings_title = "Check Number Settings";
    public String check_num_settings_show_nextnum = "Show Next-Check-Number Option";
    public String check_num_settings_show_print = "Show Print-Check Option";
    public String check_num_nextnum = "Next Check#";
    public String check_num_printnum = "Print";
    public String select_or_create_script = "Select or Create Script";
    public String use_default_settings = "Use Default Settings";
    public String account_specific_settings = "Account-specific Settings";
    public String check_num_settings_label = "Check Numbers";
    public String file_encoding = "Text Encoding";
    public String selection = "Selection";
    public String plaid_setup_msg = "To connect your accounts to Pelnovia, please find and connect to your bank below";

    /**
     * Stays null until the first getSingleton call; every later call returns that same object, so
     * overrides loaded into it are seen by all callers.
     */
    private static MDStrings singleton = null;

    /**
     * A private lock object rather than the class itself: code outside MDStrings cannot
     * synchronize on it, so only getSingleton contends for it.
     */
    private static final Object singletonLock = new Object();

    /**
     * Returns the one shared MDStrings, creating it on first use. The unlocked check lets later
     * calls skip synchronization; the second check inside the lock stops two threads that both saw
     * null from each constructing an instance and leaving callers with different objects.
     */
    public static MDStrings getSingleton() {
        if(singleton!=null) return singleton;
        synchronized(singletonLock) {
            if(singleton!=null) return singleton;
            // The assignment expression stores and returns the new instance in one step; the
            // constructor has already filled defaultMap by then.
            return singleton = new MDStrings();
        }
    }
    /**
     * These fields are declared after getSingleton but are instance fields like the rest. All
     * initializers run before the constructor body, so they also appear in defaultMap and can be
     * set by a dictionary.
     */
    public String ofx_service = "Connect to OFX Service";
    public String ofx_service_desc = "Connect via the standard OFX protocol directly to many financial institutions' services";

    public String mdplus = "Pelnovia+";
    public String mdplus_setup = "Set Up Pelnovia+";
    public String mdplus_service = "Connect using Pelnovia+";
    public String mdplus_service_desc = "Connect to thousands more financial institutions, seamlessly and securely. Note: requires a small monthly or annual fee";
    public String mdplus_signup_connect = "Connect to Pelnovia+";
    public String mdplus_signup_link_accounts = "Connect More Accounts";
    public String mdplus_signup_reconnect = "Re-send Confirmation";
    public String mdplus_signup_subscribe = "Subscribe to Pelnovia+";
    public String mdplus_signup_connect_accounts = "Connect Accounts";
    public String mdplus_signup_message = "Pelnovia+ is a premium service for downloading accounts and transactions from thousands of banks and brokerages.";
    public String mdplus_signup_message2 = "To complete the Pelnovia+ sign-up process, we'll open a customized sign-up form in a web browser.";
    public String mdplus_signup_preparing = "Preparing sign-up form...";
    /**
     * The mdplus_signup_extra_* messages come one per suffix (none, pending, confirmed, expired,
     * subscribed, activated, unknown), and each is a complete message, not a fragment of a longer
     * one.
     */
    public String mdplus_signup_extra_none = "To sync this file with tens of thousands of banks, enter your email address below and get connected!";
    public String mdplus_signup_extra_pending = "We've sent you a confirmation email. Please check your inbox to confirm your address.";
    public String mdplus_signup_extra_confirmed = "Thanks for confirming your email. The next step is to get connected with a Pelnovia+ subscription!";
    public String mdplus_signup_extra_expired = "Uh oh, it seems that the email confirmation has expired. Not to worry, hit the button below to send another.";
    public String mdplus_signup_extra_subscribed = "Thanks for joining Pelnovia+! The next step is to activate this file.";
    public String mdplus_signup_extra_activated = "The final step is to link your online accounts with Pelnovia. Hit the button below to add or update your accounts.";
    public String mdplus_signup_extra_unknown = "Retrieving Pelnovia+ status...";
    public String setup = "Setup";
    public String mdplus_setup_accounts = "Accounts";
    public String mdplus_signup_go_to_browser = "Please complete the signup process in the browser";
    public String mdplus_unable_to_register_key = "There was an error registering with Pelnovia+";
    public String mdplus_confirmation_pending = "Waiting for email confirmation. Please check your inbox";
    public String mdplus_pending_subscription = "Email confirmed; Not yet subscribed";
    public String mdplus_confirmation_expired = "Confirmation expired \uD83D\uDE1E";
    public String mdplus_subscription_confirmed = "Thanks for subscribing! Now to connect your accounts!";
    public String mdplus_fully_connected = "You're fully connected!";
    public String mdplus_status_checking = "Checking status...";
    public String mdplus_manage_account = "Manage Account";
    public String mdplus_authentication_error = "Pelnovia was unable to authenticate the connection from this file.";
    public String match_online_accounts = "Match Online Accounts";
    public String match_online_name = "Online Name/Number";
    public String match_local_account = "Account";
    public String match_local_category = "Category";
    public String account_map_desc = "The table below defines which online accounts match your own accounts in Pelnovia. If any online accounts (on the left) don't have a corresponding account on the right, you might want to select one.";
    public String mdplus_table_desc = "The table below shows accounts linked through Pelnovia+ and the local accounts to which they are connected. You can click to change the local connections and also to link or unlink your financial institutions.";
    /**
     * {account} appears once, mid-sentence. download_txns_for_acct uses {acct} instead, so token
     * names have to be copied per field rather than assumed from a neighbour.
     */
    public String download_history_length_msg = "This is the first download of {account}. How far back would you like to download transactions for this account? Please keep in mind that different banks provide different amounts of historical transactions.";
    public String download_history_length_title = "Download History";
    public String download_all_available = "All Available";
    public String updater = "Pelnovia Updater";
    public String install = "Upgrade";
    public String latest_build = "Latest Version: ";
    public String no_info_about_features = "Detailed release notes not available";
    public String bytes = "bytes";
    public String error_during_download = "Unable to download file";
    public String check_for_updates = "Check For Updates";
    public String update_server_unreachable = "Checking for updates is not available: the update server can't be reached from this program.";
    public String check_on_startup = "Check For Updates When Starting";
    public String up_to_date_msg = "Congratulations, you have the latest version of Pelnovia!";
    /**
     * Two tokens, {new_buildnum} and {old_buildnum}, plus a "\n" that starts the second sentence
     * on a new line.
     */
    public String new_updater_msg = "There is a new version ({new_buildnum}) of the updater extension available. You have version {old_buildnum}.\nPlease select the Extensions->Manage Extensions menu to get the latest version of the updater.";
    /**
     * {old_version} and {new_version} also appear in changelog_title below, while
     * latest_licensed_msg uses its own {latest_licensed_version}.
     */
    public String update_available_msg = "An update to Pelnovia is available!  You are currently using Pelnovia {old_version}, and the latest is version {new_version}.";
    public String free_update_msg = "This update is a free upgrade for you.";
    public String discounted_update_msg = "This upgrade is non-free but is available at a discount.";
    public String paid_update_msg = "This upgrade is non-free.";
    public String latest_licensed_msg = "The latest version which will work with your current license is {latest_licensed_version}.";
    public String ignore_this_version = "Ignore Version";
    public String changelog_title = "The following changes have been made between {old_version} and {new_version}:";
    public String update_dont_check = "Don't check for updates";
    public String check_for_updates_q = "\nWould you like Pelnovia to check for updates when starting?\n";
    public String stable_releases = "Stable Updates Only";
    public String preview_releases = "Preview/Beta Updates";
    /**
     * The "\n  {url}\n\n" part puts the URL alone on an indented line followed by a blank line.
     */
    public String manually_open_url_message = "Please open the URL below in a browser:\n  {url}\n\nThe URL has also been copied to your clipboard. I'm sorry I couldn't open it automatically.";
    public String mdplus_item_relink_needed = "Account Re-link Needed";
    /**
     * This message and mdplus_item_needs_relink_prompt begin with the same sentence and both carry
     * {name}; the prompt adds a question, so the two are edited as a pair to stay worded alike.
     */
    public String mdplus_item_needs_relink = "Access to {name} has expired and needs to be re-linked";
    public String mdplus_item_needs_relink_prompt = "Access to {name} has expired and needs to be re-linked. Would you like to re-link the connection now?";
    public String mdplus_item_is_relinking_desc = "Please complete the linking process in your browser";
    public String olb_refresh_connection = "Re-link Connection";
    public String mdplus_update_link = "Update Link";
    public String imported_ofx = "Imported OFX/QFX Files";
    public String mdplus_item_status_connected = "Connected";
    public String mdplus_item_status_expiration_imminent = "Needs Update";
    public String mdplus_item_status_expired = "Expired; Please Re-link";
    public String mdplus_relink_error = "There was an error trying to re-link your connection";
    public String mdplus_item_status_unknown = "Status: Unknown";
    public String mdplus_disconnect_x = "Disconnect {x}";
    public String mdplus_expires_x = "Expires: {x}";
    public String mdplus_error_refreshing = "I'm sorry, Pelnovia was unable to refresh your connection";
    public String mdplus_unable_to_disconnect = "I'm sorry, Pelnovia was unable to remove the connection";
    public String mdplus_unable_to_add_connection = "I'm sorry, Pelnovia was unable to add a connection";
    public String synced_as_of_x = "Synced as of {x}";
    public String reset_sync_date = "Reset Sync Date";
    public String dont_download = "Don't Download";
    public String mdplus_doing_initial_download_msg = "The account you've connected is being scanned and will be ready for download shortly. Please retry your download a bit later, or contact Pelnovia support if it has been more than a few hours.";
    public String unable_to_update_extension_info = "Unable to retrieve the list of available extensions";
    public String close = "Close";
    public String copy_mdplus_settings = "Copy Pelnovia+ Settings to Clipboard";
    public String log_mdplus_settings = "Write Pelnovia+ Settings to Log";
    public String latest_update = "Last Update";
    /**
     * {n} and {of} give progress as a count out of a total. The received_* messages below reuse
     * {of}, add {acct}, and are again split into zero, one and n variants.
     */
    public String processing_downloaded_txns = "Processed {n} of {of} downloaded transactions";
    public String received_n_new_txns_for_acct = "{n} new transactions (of {of} downloaded) for {acct} after duplicates removed";
    public String received_one_new_txn_for_acct = "One new transaction (of {of} downloaded) for {acct} after duplicates removed";
    public String received_zero_new_txns_for_acct = "Zero new transactions (of {of} downloaded) for {acct} after duplicates removed";
    public String click_to_select_account = "Click to select account";
    public String download_from_x = "Download from {x}";
    public String open_x_in_external_browser = "Open {x} in browser";
    public String open_archive_title = "Restore From Archive";
    public String open_archive_description = "To restore the data from this archive, please select a name for the new data set. Please also choose whether it should be treated as a new data set or continue syncing with the original's data and devices.";
    public String restore_keep_sync_settings = "Keep sync settings from original file";
    public String restore_keep_sync_settings_desc = "If selected, your restored file will continue syncing as the original file, including with any other devices. If not selected, you'll need to re-link any other devices that should sync with this file.";
    public String no_accounts_matching_type = "No Accounts of Required Type Found";
    public String adjustment_amount = "Adjustment Amount";
    public String balance_adjustment = "Balance Adjustment";
    public String adjustment_target = "New Balance";
    public String adjustment_win_title = "Adjust Balance {account_name}";
    public String adjustment_save = "Save Adjustment";
    public String adjust_acct_balance = "Adjust Account Balance...";
    public String adjust_to_match = "Adjust to Match...";
    public String adjustment_including_future_txns = "Including Future Transactions";
    
    /**
     * Snapshot of every public String field, keyed by field name and taken once in the
     * constructor. Nothing shown writes to it afterwards, so it keeps the English text after any
     * load; the empty map from this initializer is replaced before any use.
     */
    private Map<String,String> defaultMap = new HashMap<>();
    /**
     * Keyed by encoded field name, like defaultMap. loadFromStream empties it first, while
     * loadFromInfo only adds, so two loadFromInfo calls accumulate entries and a later value for
     * the same name replaces the earlier one.
     */
    private final Map<String,String> overrideMap = new HashMap<>();
    
    /**
     * Private, so instances come only through getSingleton. Java runs every field initializer,
     * including those declared below this constructor, before the constructor body, so
     * getMapOfStrings sees the English defaults here.
     */
    private MDStrings() {
        defaultMap = getMapOfStrings();
    }

    /**
     * Replaces the current translation with the dictionary read from in. The stream is parsed
     * completely into a StreamTable before any field changes, so a read error leaves the fields as
     * they were.
     */
    public void loadFromStream(final InputStream in) {
        // Clearing comes before the null check, so loadFromStream(null) empties overrideMap and
        // getString then answers from defaultMap.
        overrideMap.clear();
        // load the string file from the specified stream.
        if(in==null) return;
        final StreamTable info = new StreamTable();
        // Decodes the bytes as UTF-8 whatever the platform's default charset is. Closing the
        // reader at the end of the try also closes in, so the caller's stream is closed when this
        // returns.
        try(Reader rdr = new InputStreamReader(in, StandardCharsets.UTF_8);) {
            info.readFrom(rdr);
        } catch(Exception e) {
            // On a parse error the stack trace goes to standard error and the method returns
            // before loadFromInfo, leaving overrideMap empty from the clear above.
            e.printStackTrace(System.err);
            return;
        }
        // Reached only after a complete, successful parse.
        loadFromInfo(info);
    }
    
    /**
     * Applies each entry of info to its matching field and records it in overrideMap, without
     * clearing earlier overrides. Each key is handled in its own try, so an unknown or unusable
     * key is logged and the loop continues with the rest; values are copied as they are, with no
     * check that tokens or format slots survive translation.
     */
    public void loadFromInfo(final StreamTable info) {
        for (String key : info.keySet()) {
            // A key with no field ("**", "3des_crypto_option") yields a null name;
            // getDeclaredField then throws NullPointerException, which the catch (Exception e) below
            // logs as "Cannot load field".
            String name = encodeVariableName(key);
            try {
                // get our field that stores this string
                Field field = MDStrings.class.getDeclaredField(name);
                // The test asks whether a String can be stored in the field's declared type, so it
                // passes for every public String field here; for the Map-typed defaultMap it fails
                // and the else branch reports the key.
                if(field.getType().isAssignableFrom(String.class)) {
                    // and write in the new string value
                    String val = info.getStr(key, null);
                    if(val!=null) {
                        // Writes the public field that other code may read directly; overrideMap
                        // then mirrors the value so getString returns the same text.
                        field.set(this, val);
                        // Stored under the encoded name, the same form getString produces, so a
                        // lookup by either the dictionary key or the field name finds it.
                        overrideMap.put(name, val);
                    }
                } else {
                    System.err.println("String resource loader tried to set non-string field '" 
                            + key+"'");
                }
            } catch (NoSuchFieldException e) {
                // A key that names no field is reported and skipped; keys before and after it
                // still load.
                System.err.println("String loader: NoSuchField: "+key);
            } catch (Exception e) {
                System.err.println("Cannot load field '"+key+"' string resource. Reason: "+e);
            }
        }        
    }
    
    /**
     * Looks up text by dictionary key or field name. The name goes through encodeVariableName, so
     * getString("continue", d) reads _continue, and the answer is the loaded override, else the
     * English default, else d. stringName must not be null, since encoding starts with
     * varName.equals. For "**" the encoded name is null; HashMap accepts a null key, both lookups
     * miss, and d comes back.
     */
    public final String getString(String stringName, final String defaultValue) {
        stringName = encodeVariableName(stringName);
        String val = overrideMap.get(stringName);
        // Because this reads the maps rather than the fields, a value assigned straight to a
        // public field by other code does not show up here; only loadFromInfo changes what
        // getString returns.
        return val!=null ? val : defaultMap.getOrDefault(stringName, defaultValue);
    }

    /**
     * Collects the current value of every public String field by name. Called from the constructor
     * it captures the English defaults; called from main after a load it captures translated
     * values where the dictionary had them and English elsewhere.
     */
    private Map<String, String> getMapOfStrings() {
        HashMap<String, String> stringMap = new HashMap<>();
        // getFields returns only public fields, so the private maps, the lock, the replacements
        // table and the singleton reference are never included.
        for(Field field: getClass().getFields()) {
            // This test runs the other way round from the one in loadFromInfo: here the field's
            // own type must be String or a subtype, which for these declarations means exactly the
            // String fields.
            if(String.class.isAssignableFrom(field.getType())) {
                try {
                    stringMap.put(field.getName(), (String)field.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringMap;
    }
    
    /**
     * Returns field names, not dictionary keys: the key "continue" appears here as "_continue".
     * The set is a live view of defaultMap, so removing from it would remove defaults that
     * getString relies on.
     */
    public Set<String> getKeys() {
        return defaultMap.keySet();
    }

    /**
     * Reads a dictionary file and prints one public String field declaration per key to standard
     * output, in sorted key order and in the same form as the fields above. args is not used, and
     * a read failure propagates as an exception.
     */
    public static void mainPrintCodeForStrings(final String[] args) throws Exception {
        StreamTable info = new StreamTable();
        info.readFromFile("/Users/devuser/Projects/pelnovia/2019/res/localized/strings/english.dict");
        // The array from getKeyArray is wrapped as a fixed-size list, which still allows the
        // in-place sort. String's natural order puts upper-case before lower-case letters, so
        // BUDGETS and LT_cap_gains come before a_s, and the key "Memorized" sorts after
        // "MT_cap_gains" even though it prints as memorized.
        List<String> keys = Arrays.asList(info.getKeyArray());
        Collections.sort(keys);
        for(Object keyObj: keys) {
            String key = (String)keyObj;
            // The empty-string default keeps the printed initializer valid Java even when getStr
            // finds no value for the key.
            String val = info.getStr(key, "");
            String variableName = encodeVariableName(key);
            // The keys encodeVariableName refuses, "**" and "3des_crypto_option", produce no
            // declaration.
            if(variableName==null) {
                continue;
            }
            // Each line has the form public String name = "value"; with the value escaped by
            // encodeStringValue so that quotes, backslashes and line breaks come out as valid Java
            // source.
            System.out.println("  public String "+variableName+" = \""+encodeStringValue(val)+"\";");
        }
        System.out.println();
        System.out.println();
    }
    
    /**
     * Loads one translation dictionary from the classpath over the English defaults, then writes
     * every field's current value to a dictionary file. The result is a complete dictionary, with
     * English wherever the translation lacked an entry, and "SUCCESS!" goes to standard error at
     * the end.
     */
    public static void main(final String[] args) throws Exception {
        MDStrings strings = getSingleton();
        // getResourceAsStream returns null when the resource is absent; try-with-resources accepts
        // a null resource, and loadFromStream(null) only clears overrides, so the written file
        // then holds the English text alone.
        try(InputStream translationIn = MDStrings.class.getResourceAsStream("/localized/strings/es_ES.dict")) {
            strings.loadFromStream(translationIn);
        }

        // getMapOfStrings reads the fields, not overrideMap, so the written table includes the
        // untranslated English values as well as the loaded ones.
        Map<String, String> stringMap = strings.getMapOfStrings();
        StreamTable languageTable = new StreamTable();
        languageTable.putAll(stringMap);
        // The output is written as UTF-8 explicitly, the same charset loadFromStream reads with,
        // so the file can be loaded back unchanged.
        try(FileWriter fout = new FileWriter("/Users/devuser/tmp/es_ES.dict", StandardCharsets.UTF_8);) {
            languageTable.writeTo(fout);
        }
        System.err.println("SUCCESS!");
    }
    
    /**
     * Maps whole keys that are Java keywords, or that differ only in case from a field, to their
     * field names. Map.of makes the table immutable, and it is consulted only for the complete key
     * as it stands after the "?", "_," and "_." rewrites.
     */
    private static final Map<String, String> replacements = Map.of("continue", "_continue",
            "new", "_new",
            "default", "_default",
            "Memorized", "memorized",
            "import", "_import"
    );

    // Turns a string resource key into the name of the field that holds it; null for keys that have no field.
    private static String encodeVariableName(String varName) {
        // The key "**" has no field; returning null here is what makes loadFromInfo log it and
        // getString fall back to the caller's default.
        if(varName.equals("**")) {
            return null;
        }
        // Exact match only: any other key that starts with a digit and is not caught by the "1st_"
        // or "1_" rules passes through unchanged and is reported by loadFromInfo as NoSuchField.
        if(varName.equals("3des_crypto_option")) {
            return null;
        }
        if(varName.startsWith("1st_")) {
            varName = varName.replace("1st_", "first_");
        }
        if(varName.startsWith("1_")) {
            varName = varName.replace("1_", "one_");
        }
        // A trailing question mark becomes "_q": "delete_txns?" turns into "delete_txns_q",
        // matching the confirmation fields that end in _q.
        if(varName.endsWith("?")) {
            varName = varName.substring(0, varName.length()-1) + "_q";
        }
        // A comma after an underscore becomes "_comma", so "decimal_point_," maps to
        // decimal_point_comma, just as the "_." rule below gives decimal_point_dot.
        varName = varName.replace("_,", "_comma");
        // Runs before the "." to "_" replacement below, so a key such as "foo_." becomes "foo_dot"
        // rather than "foo__".
        varName = varName.replace("_.", "_dot");

        // The lookup needs an exact match, so "new" becomes "_new" but "new..." does not; the dots
        // in that key are turned into underscores below, giving new___.
        String replacementVal = replacements.get(varName);
        if(replacementVal!=null) {
            varName = replacementVal;
        }
        
        // Spaces become underscores with case kept, so "Account Name" becomes "Account_Name" and
        // would need a field spelled exactly that way.
        varName = varName.replace(" ", "_");
        // Each dot becomes one underscore, which is how "add..." turns into add___ and "more..."
        // into more___.
        varName = varName.replace(".", "_");
        // Example: "#_of_splits" becomes "num_of_splits".
        varName = varName.replace("#_", "num_");
        // A "#" after an underscore becomes "num": "bp_cust_acct_#" would map to
        // "bp_cust_acct_num".
        varName = varName.replace("_#", "_num");
        // Last rule: "check#" becomes "checknum", covering keys where "#" directly follows a word,
        // such as "chknum_nextcheck#" becoming chknum_nextchecknum.
        varName = varName.replace("check#", "checknum");
        return varName;
    }
    
    /**
     * Escapes a value for a Java string literal. Backslashes are doubled first; if quotes or line
     * breaks were escaped first, their new backslashes would be doubled too. Example: a value
     * holding say "hi" and a final line break comes out as say \"hi\"\n.
     */
    private static String encodeStringValue(String str) {
        return str.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"");
    }
    
}
