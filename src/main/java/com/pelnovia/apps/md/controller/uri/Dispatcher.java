/*
 * Turns the text after a "pelnovia:<command>:" URI into an item and a table of parameters, then
 * switches on the command to call the matching user-interface or Main method. invoke splits and
 * decodes the text, and dispatch looks up the UI from Main and acts on it. Small helpers find
 * reports, read numbers and decode parameters. An exception while a command runs is printed to
 * standard error and does not reach the caller.
 */
package com.pelnovia.apps.md.controller.uri;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.zaltaria.tiksync.SyncRecord;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.URLUtil;
import com.pelnovia.apps.md.view.PelnoviaUI;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * Runs the "pelnovia:&lt;command&gt;" URIs (the URLUtil commands) on the user interface.
 * The part after the command is an item ("pelnovia:account:&lt;uuid&gt;") and/or parameters
 * ("pelnovia:showobj?id=&lt;uuid&gt;"). Unknown commands, and items that aren't found, are
 * reported in the log.
 */
public class Dispatcher {

    private final Main main;

    /** Made before the UI exists; the UI is looked up when a command runs. */
    public Dispatcher(Main main) {
        this.main = main;
    }

    /**
     * Runs the command.
     * @param command the command in lower case, e.g. "showobj"
     * @param rest what follows "command:" in the URI, e.g. "?id=5" or "&lt;uuid&gt;"
     */
    public void invoke(String command, String rest) {
        if (rest == null) {
            rest = "";
        }
        // Only the first '?' splits the text: "abc?id=5" gives item "abc" and query "id=5". With
        // no '?', the whole text is the item and the query is empty.
        int queryIdx = rest.indexOf('?');
        String item = queryIdx >= 0 ? rest.substring(0, queryIdx) : rest;
        Hashtable<String, String> params = parseParameters(queryIdx >= 0 ? rest.substring(queryIdx + 1) : "");
        // An item in the path wins over an "id" parameter; "?id=5" leaves item "" and so takes
        // "5". With neither, item becomes null, which the commands below treat as no item.
        if (item.isEmpty()) {
            item = params.get("id");
        }
        // Any exception thrown while the command runs is printed with its stack trace instead of
        // being passed on.
        try {
            dispatch(command, item, params, rest);
        } catch (Exception e) {
            System.err.println("Error running command " + command + " (" + rest + "): " + e);
            e.printStackTrace(System.err);
        }
    }

    private void dispatch(String command, String item, Hashtable<String, String> params, String rest) {
        PelnoviaUI ui = main.getUI();
        switch (command) {
            case URLUtil.MD_HOME:
                ui.showMainView();
                break;
            case URLUtil.MD_SHOWGRAPHS:
            case URLUtil.MD_SHOWREPORTS:
                ui.showReports();
                break;
            case URLUtil.MD_SHOWGRAPH:
            case URLUtil.MD_SHOWREPORT:
                // Without an item, the list of reports is shown instead of a single report.
                if (item == null) {
                    ui.showReports();
                } else {
                    ReportSpec spec = findReport(item);
                    if (spec != null) {
                        ui.showReport(spec);
                    } else {
                        report(command, "no report or graph " + item);
                    }
                }
                break;
            case URLUtil.MD_SHOWCOA:
                ui.showCOA(item);
                break;
            case URLUtil.MD_SHOWCATEGORIES:
                ui.showCategories(item);
                break;
            case URLUtil.MD_SHOWBUDGETS:
                ui.showBudgetTool(item);
                break;
            case URLUtil.MD_BUDGETHOME:
                ui.showBudget(item);
                break;
            case URLUtil.MD_ACCOUNT:
                // With no open book the lookup is skipped and the account counts as not found, so
                // only a log line results.
                AccountBook book = main.getCurrentAccountBook();
                Account account = book == null ? null : book.getAccountByUUIDOrLegacyNumber(item);
                if (account != null) {
                    ui.selectAccount(account);
                } else {
                    report(command, "no account " + item);
                }
                break;
            case URLUtil.MD_NETSYNC:
                ui.doNetSync();
                break;
            case URLUtil.MD_SHOWSEARCH:
                ui.showSearch();
                break;
            case URLUtil.MD_EXIT:
                // main.shutdown runs only when the UI's shutdownApp returns true, so a refused
                // shutdown leaves the program running.
                if (ui.shutdownApp(true)) {
                    main.shutdown();
                }
                break;
            case URLUtil.MD_SHOWABOUT:
                ui.showAbout();
                break;
            case URLUtil.MD_SHOWPREFS:
                ui.showPreferences();
                break;
            case URLUtil.MD_SETSTATUS:
                // The two commands differ only in the progress used when none is given or it
                // doesn't parse: 0 for setstatus and -1 for setprogress.
                ui.setStatus(params.getOrDefault("status", ""), getDouble(params, "progress", 0));
                break;
            case URLUtil.MD_SETPROGRESS:
                ui.setStatus(params.getOrDefault("status", ""), getDouble(params, "progress", -1));
                break;
            case URLUtil.MD_SHOW_OBJECT:
                // All parameters are copied into the record first, then a path item replaces any
                // "id" parameter: "abc?id=x&type=t" gives id "abc" and type "t".
                SyncRecord record = new SyncRecord();
                record.putAll(params);
                if (item != null) {
                    record.put("id", item);
                }
                ui.showObject(record);
                break;
            case URLUtil.MD_IMPORTFILE:
                // A "file" parameter names the file to import. Otherwise the "type" parameter, or
                // the item when there is no type, picks the kind of import.
                if (params.containsKey("file")) {
                    ui.importFile(new File(params.get("file")));
                } else {
                    ui.importFile(params.getOrDefault("type", item));
                }
                break;
            case URLUtil.MD_IMPORTPROMPT:
                // With no open book the import UI gets a null account; the type is chosen the same
                // way as for importfile.
                AccountBook importBook = main.getCurrentAccountBook();
                String acctID = params.get("account");
                Account importAccount = importBook == null ? null : importBook.getAccountByUUIDOrLegacyNumber(acctID);
                ui.showImportUI(params.getOrDefault("type", item), importAccount);
                break;
            case URLUtil.MD_SHOWTXN:
                // Gets the whole text after the command, query included, to parse itself.
                ui.showTxnFromURI(rest);
                break;
            case URLUtil.MD_SHOWREMINDERS:
            case URLUtil.MD_REMINDERSHOME:
                ui.showReminders();
                break;
            case URLUtil.MD_SHOWUPCOMINGREMINDERS:
                ui.showUpcomingReminders();
                break;
            default:
                report(command, "unknown command");
        }
    }

    /** A memorized report or graph with the ID, or the built-in one of the generator with that ID. */
    private ReportSpec findReport(String id) {
        AccountBook book = main.getCurrentAccountBook();
        if (book == null) {
            return null;
        }
        // When the ID is no generator's ID, generator stays null and only a UUID can match.
        ReportSpec.ReportGenerator generator = ReportSpec.ReportGenerator.reportTypeForID(id);
        for (ReportSpec spec : book.getMemorizedItems().getAllItems()) {
            // The first item in the book's list that matches wins: either any item with this UUID,
            // or a not-memorized item of the generator, which is the built-in one.
            if (id.equals(spec.getUUID()) || (generator != null && !spec.isMemorized() && spec.getReportGenerator() == generator)) {
                return spec;
            }
        }
        return null;
    }

    /**
     * The message starts with the URI form, e.g. "pelnovia:account: no account 7".
     */
    private static void report(String command, String problem) {
        System.err.println("pelnovia:" + command + ": " + problem);
    }

    private static double getDouble(Hashtable<String, String> params, String key, double defaultValue) {
        try {
            // A missing key and text that Double.parseDouble rejects, such as "abc" or "", both
            // give the default.
            return params.containsKey(key) ? Double.parseDouble(params.get(key)) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "a=1&amp;b=x+y" to {a=1, b=x y}. */
    private static Hashtable<String, String> parseParameters(String query) {
        Hashtable<String, String> params = new Hashtable<>();
        // An empty query splits into one empty string, which is skipped, so it gives an empty
        // table; "a&&b" gives {a="", b=""}.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' separates, so "a=b=c" gives key "a" and value "b=c". A repeated
            // key keeps its last value.
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns "+" into a space and %XX escapes into UTF-8 characters. A malformed
            // escape such as "%zz" throws IllegalArgumentException, and then the raw text is kept.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
