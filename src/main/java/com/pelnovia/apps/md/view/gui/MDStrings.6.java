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
 * Holds the UI text as public String fields whose initializers are the default English values. A
 * field's name is its dictionary key passed through encodeVariableName. A loaded dictionary
 * overwrites matching fields and records each value as an override for getString.
 */
public class MDStrings {
    // UI strings rendered in dialogs, wizards, and status labels.
    public String name = "Name";
    public String put = "Put";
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
    /**
     * Braced names such as {num} stay literal in these values; nothing in this class substitutes
     * them.
     */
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

    private static MDStrings singleton = null;

    private static final Object singletonLock = new Object();

    /**
     * The first check skips the lock once the instance exists. The second, under the lock, keeps
     * two racing callers from each constructing one.
     */
    public static MDStrings getSingleton() {
        if(singleton!=null) return singleton;
        synchronized(singletonLock) {
            if(singleton!=null) return singleton;
            return singleton = new MDStrings();
        }
    }
    /**
     * Fields declared after the methods are still initialized before the constructor body, so they
     * appear in the default map like the rest.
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
    public String check_on_startup = "Check For Updates When Starting";
    public String up_to_date_msg = "Congratulations, you have the latest version of Pelnovia!";
    public String new_updater_msg = "There is a new version ({new_buildnum}) of the updater extension available. You have version {old_buildnum}.\nPlease select the Extensions->Manage Extensions menu to get the latest version of the updater.";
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
    public String manually_open_url_message = "Please open the URL below in a browser:\n  {url}\n\nThe URL has also been copied to your clipboard. I'm sorry I couldn't open it automatically.";
    public String mdplus_item_relink_needed = "Account Re-link Needed";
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
    
    private Map<String,String> defaultMap = new HashMap<>();
    private final Map<String,String> overrideMap = new HashMap<>();
    
    private MDStrings() {
        // Instance field initializers, including those declared below the singleton methods, all
        // run before this body, so the map snapshots every public String's initial text. getString
        // falls back to this snapshot even after a load has overwritten the fields.
        defaultMap = getMapOfStrings();
    }

    public void loadFromStream(final InputStream in) {
        // Overrides are cleared before the null check and before reading, so a null stream or a
        // failed read leaves getString answering from the defaults and caller fallbacks only.
        overrideMap.clear();
        // load the string file from the specified stream.
        if(in==null) return;
        final StreamTable info = new StreamTable();
        // Dictionary files are read as UTF-8 regardless of the platform default.
        try(Reader rdr = new InputStreamReader(in, StandardCharsets.UTF_8);) {
            info.readFrom(rdr);
        } catch(Exception e) {
            e.printStackTrace(System.err);
            // On a read error nothing from the partial table is applied.
            return;
        }
        loadFromInfo(info);
    }
    
    /**
     * Adds to the current overrides without clearing them; a later value for the same field
     * replaces the earlier one. Unknown keys are logged and skipped, so one bad entry never stops
     * the rest.
     */
    public void loadFromInfo(final StreamTable info) {
        for (String key : info.keySet()) {
            // A key with no field ("**", "3des_crypto_option") yields a null name;
            // getDeclaredField then throws NullPointerException, which the general catch at 313
            // logs as "Cannot load field".
            String name = encodeVariableName(key);
            try {
                // get our field that stores this string
                Field field = MDStrings.class.getDeclaredField(name);
                // The check runs in this direction: any field whose type can hold a String passes,
                // and Map-typed fields such as defaultMap are rejected.
                if(field.getType().isAssignableFrom(String.class)) {
                    // and write in the new string value
                    String val = info.getStr(key, null);
                    // A null value leaves both the field and the override map untouched.
                    if(val!=null) {
                        field.set(this, val);
                        // Keyed by the encoded field name, the same form getString looks up after
                        // encoding its own argument.
                        overrideMap.put(name, val);
                    }
                } else {
                    System.err.println("String resource loader tried to set non-string field '" 
                            + key+"'");
                }
            } catch (NoSuchFieldException e) {
                System.err.println("String loader: NoSuchField: "+key);
            } catch (Exception e) {
                System.err.println("Cannot load field '"+key+"' string resource. Reason: "+e);
            }
        }        
    }
    
    public final String getString(String stringName, final String defaultValue) {
        // The caller may pass either the dictionary key or the field name; both encode to the same
        // field name. Example: "continue" looks up "_continue", and "check_for_updates?" looks up
        // "check_for_updates_q". stringName must not be null.
        stringName = encodeVariableName(stringName);
        String val = overrideMap.get(stringName);
        // Order: loaded override, then the construction-time default, then defaultValue. A name
        // that encodes to null finds nothing in either map and returns defaultValue.
        return val!=null ? val : defaultMap.getOrDefault(stringName, defaultValue);
    }

    private Map<String, String> getMapOfStrings() {
        HashMap<String, String> stringMap = new HashMap<>();
        // getFields covers public fields only, so the private maps and the singleton are never
        // included.
        for(Field field: getClass().getFields()) {
            if(String.class.isAssignableFrom(field.getType())) {
                try {
                    // Reads the field's current value. At construction that is the initializer
                    // text; called later, as in main, it includes loaded overrides.
                    stringMap.put(field.getName(), (String)field.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringMap;
    }
    
    public Set<String> getKeys() {
        // This is the map's live key view, holding field names rather than dictionary keys;
        // removing from it drops defaults.
        return defaultMap.keySet();
    }

    /**
     * Prints one field declaration per dictionary key, sorted by key. Keys that encode to null are
     * skipped, and values are escaped for a Java string literal.
     */
    public static void mainPrintCodeForStrings(final String[] args) throws Exception {
        StreamTable info = new StreamTable();
        info.readFromFile("/Users/devuser/Projects/pelnovia/2019/res/localized/strings/english.dict");
        List<String> keys = Arrays.asList(info.getKeyArray());
        Collections.sort(keys);
        for(Object keyObj: keys) {
            String key = (String)keyObj;
            String val = info.getStr(key, "");
            String variableName = encodeVariableName(key);
            // No field exists for this key, so no declaration is printed.
            if(variableName==null) {
                continue;
            }
            System.out.println("  public String "+variableName+" = \""+encodeStringValue(val)+"\";");
        }
        System.out.println();
        System.out.println();
    }
    
    public static void main(final String[] args) throws Exception {
        MDStrings strings = getSingleton();
        // If the resource is absent, the stream is null: try-with-resources skips closing it, and
        // loadFromStream only clears overrides. The output then holds defaults only.
        try(InputStream translationIn = MDStrings.class.getResourceAsStream("/localized/strings/es_ES.dict")) {
            strings.loadFromStream(translationIn);
        }

        // Keys in the written table are field names, not the dictionary's own keys. Values are the
        // translations where loaded and English elsewhere.
        Map<String, String> stringMap = strings.getMapOfStrings();
        StreamTable languageTable = new StreamTable();
        languageTable.putAll(stringMap);
        try(FileWriter fout = new FileWriter("/Users/devuser/tmp/es_ES.dict", StandardCharsets.UTF_8);) {
            languageTable.writeTo(fout);
        }
        System.err.println("SUCCESS!");
    }
    
    /**
     * Maps keys that are Java keywords, and so cannot be field names, to underscored names;
     * "Memorized" maps to its lower-case field.
     */
    private static final Map<String, String> replacements = Map.of("continue", "_continue",
            "new", "_new",
            "default", "_default",
            "Memorized", "memorized",
            "import", "_import"
    );

    // Turns a string resource key into the name of the field that holds it; null for keys that have no field.
    private static String encodeVariableName(String varName) {
        // These keys have no field and return null; callers must treat null as "no such string".
        if(varName.equals("**")) {
            return null;
        }
        if(varName.equals("3des_crypto_option")) {
            return null;
        }
        // Java identifiers cannot start with a digit. replace swaps every occurrence, not just the
        // leading one.
        if(varName.startsWith("1st_")) {
            varName = varName.replace("1st_", "first_");
        }
        if(varName.startsWith("1_")) {
            varName = varName.replace("1_", "one_");
        }
        // Example: "check_for_updates?" becomes "check_for_updates_q".
        if(varName.endsWith("?")) {
            varName = varName.substring(0, varName.length()-1) + "_q";
        }
        varName = varName.replace("_,", "_comma");
        // Runs before the "." to "_" step at 409, so a key such as "foo_." becomes "foo_dot"
        // rather than "foo__".
        varName = varName.replace("_.", "_dot");

        // Only an exact match of the whole name is replaced, so "new?" becomes "new_q" and is not
        // looked up as "new".
        String replacementVal = replacements.get(varName);
        if(replacementVal!=null) {
            varName = replacementVal;
        }
        
        varName = varName.replace(" ", "_");
        varName = varName.replace(".", "_");
        // "#" cannot appear in an identifier. Example: "check#" becomes "checknum", and "acct_#"
        // becomes "acct_num".
        varName = varName.replace("#_", "num_");
        varName = varName.replace("_#", "_num");
        varName = varName.replace("check#", "checknum");
        return varName;
    }
    
    private static String encodeStringValue(String str) {
        // Backslashes are escaped first; done later, the backslashes added for newlines and quotes
        // would be doubled. Example: say "hi" becomes say \"hi\". Tabs and other control
        // characters pass through unchanged.
        return str.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"");
    }
    
}
